/*
 * Drives the notebook through the real activities under Robolectric. It covers the note button on
 * a lookup result, the notes tab's letter grouping, date sort, row delete and clear-all, the note
 * player, and two-way sync with a login dialog against the server named by the dict.server
 * property. The static helpers addWord, rows and notesTab are shared by the tests, while app
 * start, waiting and lookup entry come from DictTabTest and OnlineLookupTest. Each UI step waits
 * for its visible result before the next one acts.
 */
package com.youdao.dict;

import static com.youdao.dict.DictTabTest.page;
import static com.youdao.dict.DictTabTest.startApp;
import static com.youdao.dict.DictTabTest.waitFor;
import static com.youdao.dict.OnlineLookupTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.dict.activity.DictNotesListActivity;
import com.youdao.dict.activity.DictNotesPlayerActivity;
import com.youdao.dict.activity.MainDictActivity;
import com.youdao.dict.widget.DictNoteControlButton;
import com.youdao.dict.widget.DictWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Enters the word and waits until the result page shows the given definition before clicking
     * the note control, so the click acts on a result that has a translation. For a word without
     * one the button is disabled, as the first test checks.
     */
    static void addWord(MainDictActivity tab, String word, String definition) throws Exception {
        final DictWebView result = (DictWebView) tab.findViewById(R.id.DictQueryResult);
        enter(tab, word);
        waitFor(() -> page(result).contains(definition));
        tab.findViewById(R.id.dictNoteControl).performClick();
    }

    /** What each row of the list shows: a word, a separator in brackets, or "" for another row. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time, so the text read
            // is exactly what position i shows.
            android.view.View v = adapter.getView(i, null, list);
            TextView word = (TextView) v.findViewById(R.id.text1);
            // A row with a text1 child is a word row. A row that is itself a TextView is a group
            // header, which is wrapped in brackets here to tell the two apart.
            if (word != null) {
                rows.add(word.getText().toString());
            } else if (v instanceof TextView) {
                rows.add("[" + ((TextView) v).getText() + "]");
            } else {
                rows.add("");
            }
        }
        return rows;
    }

    static DictNotesListActivity notesTab(DictDemo demo) throws Exception {
        // Switches by tab tag and waits for more than one row, since a list with words holds at
        // least one header plus one word.
        demo.getTabHost().setCurrentTabByTag("notes");
        DictNotesListActivity notes = (DictNotesListActivity) demo.getCurrentActivity();
        waitFor(() -> notes.getListView().getAdapter().getCount() > 1);
        return notes;
    }

    @Test
    public void theNoteButtonAddsAndRemovesTheWord() throws Exception {
        MainDictActivity tab = (MainDictActivity) startApp().getCurrentActivity();
        DictNoteControlButton button = (DictNoteControlButton) tab.findViewById(R.id.dictNoteControl);
        addWord(tab, "apple", "n. 苹果");
        // Adding shows the success toast and swaps the button to the delete icon, and a second
        // click reverses both.
        assertEquals(tab.getString(R.string.add_to_note_success), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.del_note, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(tab.getString(R.string.delete_from_note_success), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.add_note, shadowOf(button.getDrawable()).getCreatedFromResId());

        final DictWebView result = (DictWebView) tab.findViewById(R.id.DictQueryResult);
        enter(tab, "zebra");
        waitFor(() -> page(result).contains(tab.getString(R.string.dict_no_local_trans_tip)));
        // zebra has no local translation, so the note button shows its disabled icon.
        assertEquals(R.drawable.add_note_disable, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theNotesTabGroupsSortsDeletesAndClears() throws Exception {
        DictDemo demo = startApp();
        MainDictActivity tab = (MainDictActivity) demo.getCurrentActivity();
        addWord(tab, "tea", "n. 茶");
        addWord(tab, "apple", "n. 苹果");
        addWord(tab, "art", "n. 艺术");
        addWord(tab, "月亮", "n. moon");
        DictNotesListActivity notes = notesTab(demo);
        ListView list = notes.getListView();
        // Words group under their first letter: [a] holds apple and art, and [t] holds tea.
        assertTrue(rows(list).toString(), rows(list).containsAll(java.util.Arrays.asList("[a]", "apple", "art", "[t]", "tea")));
        assertTrue(rows(list).indexOf("apple") < rows(list).indexOf("[t]"));
        // 月亮 sits two rows after tea with exactly one header between them, and that header is [y].
        assertEquals(rows(list).indexOf("tea") + 2, rows(list).indexOf("月亮"));
        assertEquals("[y]", rows(list).get(rows(list).indexOf("月亮") - 1));

        // After the sort button the order runs newest first. art, added after apple, comes before
        // it, and tea, added first, follows apple directly.
        notes.findViewById(R.id.btn_sort).performClick();
        waitFor(() -> rows(list).indexOf("art") < rows(list).indexOf("apple"));
        // All four words were added today, so the date sort yields a single header in yyyy-MM-dd
        // form.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals(1, java.util.Collections.frequency(rows(list), "[" + today + "]"));
        assertEquals(rows(list).indexOf("apple") + 1, rows(list).indexOf("tea"));

        int artRow = rows(list).indexOf("art");
        // The menu item carries an AdapterContextMenuInfo whose position is art's row, with a null
        // view and id 0.
        android.view.ContextMenu.ContextMenuInfo info = new android.widget.AdapterView.AdapterContextMenuInfo(null, artRow, 0);
        notes.onContextItemSelected(new RoboMenuItem(R.id.list_item_delete) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        waitFor(() -> !rows(list).contains("art"));

        notes.onOptionsItemSelected(new RoboMenuItem(R.id.clear));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the clear started by the dialog button is carried
        // out before the wait.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !rows(list).contains("apple") && !rows(list).contains("tea"));
    }

    static String serverNotes(String user) throws Exception {
        // Reads the test server's note list for the user. The \A delimiter matches only at the
        // start of input, so the single token is the whole body, and an empty body yields "".
        InputStream in = new URL(System.getProperty("dict.server") + "/_notes?user=" + user).openStream();
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private static void sync(DictNotesListActivity notes, String user, String password) {
        // Opens the login dialog from the sync button, fills in the user and password, and
        // confirms; the outcome arrives later as a toast.
        notes.findViewById(R.id.btn_sync).performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.userid)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void syncLogsInAndCarriesWordsAndDeletionsBothWays() throws Exception {
        DictDemo demo = startApp();
        MainDictActivity tab = (MainDictActivity) demo.getCurrentActivity();
        addWord(tab, "book", "n. 书");
        DictNotesListActivity notes = notesTab(demo);
        sync(notes, "lily", "wrong");
        // A wrong password ends in the login-error toast.
        waitFor(() -> notes.getString(R.string.dict_note_list_login_error).equals(ShadowToast.getTextOfLatestToast()));

        sync(notes, "lily", "secret");
        waitFor(() -> notes.getString(R.string.dict_note_list_sync_success).equals(ShadowToast.getTextOfLatestToast()));
        // The password must not appear in any request the test server recorded.
        assertFalse(OnlineLookupTest.serverRequests().contains("secret"));
        // The stored preUser is the full account: the entered name with a mail domain added.
        assertEquals("lily@163.com", notes.getSharedPreferences("DictNotesListPRE", 0).getString("preUser", null));
        assertTrue(serverNotes("lily@163.com").contains("book\n"));
        // water is not added locally, so its arrival in the list shows the sync carried words down
        // from the server.
        waitFor(() -> rows(notes.getListView()).contains("water"));

        int bookRow = rows(notes.getListView()).indexOf("book");
        android.view.ContextMenu.ContextMenuInfo info = new android.widget.AdapterView.AdapterContextMenuInfo(null, bookRow, 0);
        notes.onContextItemSelected(new RoboMenuItem(R.id.list_item_delete) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        // Clearing the toast record makes the wait below see a new success toast rather than the
        // one from the first sync.
        ShadowToast.reset();
        sync(notes, "lily", "secret");
        waitFor(() -> notes.getString(R.string.dict_note_list_sync_success).equals(ShadowToast.getTextOfLatestToast()));
        // The local delete travels up: the server now lists book as deleted, and book stays out of
        // the list.
        assertTrue(serverNotes("lily@163.com").contains("book deleted\n"));
        assertFalse(rows(notes.getListView()).contains("book"));
    }

    @Test
    public void thePlayerStepsThroughTheNotes() throws Exception {
        DictDemo demo = startApp();
        MainDictActivity tab = (MainDictActivity) demo.getCurrentActivity();
        addWord(tab, "cat", "n. 猫");
        addWord(tab, "dog", "n. 狗");
        DictNotesListActivity notes = notesTab(demo);
        notes.findViewById(R.id.btn_play).performClick();
        // The player is built from the intent that the notes activity started.
        DictNotesPlayerActivity player = Robolectric.buildActivity(DictNotesPlayerActivity.class,
                shadowOf(notes).getNextStartedActivity()).setup().get();
        final DictWebView page = (DictWebView) player.findViewById(R.id.wv_NotesPlay);
        // Waits for the first loadDataWithBaseURL page showing cat, the first note, before
        // stepping.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null && page(page).contains("n. 猫"));
        player.findViewById(R.id.btn_next).performClick();
        waitFor(() -> page(page).contains("n. 狗"));
        player.onOptionsItemSelected(new RoboMenuItem(R.id.select_show_detail));
        // Picking the third entry of the detail dialog makes the page include show_detail.png
        // while it still shows dog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        waitFor(() -> page(page).contains("show_detail.png") && page(page).contains("n. 狗"));
    }
}
