/*
 * Drives the review plan through the screens a user sees: filling the plan from the notes, editing
 * its words by hand, playing through them, and the reminder posted by the notify service. Each
 * test starts the app, adds apple and tea as notes and opens DicReviewPlanManager from the plan
 * menu item of the notes tab. Results are read back through the ReviewPlanDataBaseOperator held by
 * DictApplication, so what the screens do and what the plan stores are checked together. The
 * player and reminder tests wait until both words are due before going on.
 */
package com.youdao.dict;

import static com.youdao.dict.DictTabTest.page;
import static com.youdao.dict.DictTabTest.startApp;
import static com.youdao.dict.DictTabTest.waitFor;
import static com.youdao.dict.NotesTest.addWord;
import static com.youdao.dict.NotesTest.notesTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.dict.activity.DicReviewPlanManager;
import com.youdao.dict.activity.DictNotesListActivity;
import com.youdao.dict.activity.DictNotesReviewManagerListActivity;
import com.youdao.dict.activity.DictReviewPlayer;
import com.youdao.dict.activity.MainDictActivity;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.review.DictReviewTaskNotifyService;
import com.youdao.dict.widget.DictWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    private static ReviewPlanDataBaseOperator plan() {
        return DictApplication.getInstance().getReviewPlanDataBaseOperator();
    }

    /** The notes tab with apple and tea, and its review plan screen. */
    private static DicReviewPlanManager planScreen(DictDemo demo) throws Exception {
        MainDictActivity tab = (MainDictActivity) demo.getCurrentActivity();
        addWord(tab, "apple", "n. 苹果");
        addWord(tab, "tea", "n. 茶");
        DictNotesListActivity notes = notesTab(demo);
        notes.onOptionsItemSelected(new RoboMenuItem(R.id.plan));
        // The plan screen is built from the intent the notes tab started, so it gets whatever
        // extras the app put there.
        return Robolectric.buildActivity(DicReviewPlanManager.class,
                shadowOf(notes).getNextStartedActivity()).setup().get();
    }

    private static void clickRow(ListView list, int row) {
        // Goes through the ListView's item click handling rather than a row view's own click
        // listener.
        shadowOf(list).performItemClick(row);
    }

    @Test
    public void thePlanTakesAllNotesAndItsWordsCanBeChangedByHand() throws Exception {
        DicReviewPlanManager manager = planScreen(startApp());
        // Row 0 adds every note to the plan. The success toast marks the end of that work, after
        // which 2 words are due.
        clickRow(manager.getListView(), 0);
        waitFor(() -> manager.getString(R.string.add_all_notes_into_review_plan_sucess)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, plan().getNeedToReviewCount());

        // The intent this call starts is taken back from the manager's shadow and used to build
        // the edit screen.
        DictNotesReviewManagerListActivity.startActivity(manager, 1);
        DictNotesReviewManagerListActivity modify = Robolectric.buildActivity(
                DictNotesReviewManagerListActivity.class, shadowOf(manager).getNextStartedActivity())
                .setup().get();
        ListView list = modify.getListView();
        // The rows are scanned only after the adapter holds more than three of them.
        waitFor(() -> list.getAdapter().getCount() > 3);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView. Rows without a word_name view are
            // skipped.
            View row = list.getAdapter().getView(i, null, list);
            TextView word = (TextView) row.findViewById(R.id.word_name);
            if (word != null && word.getText().toString().equals("tea")) {
                row.performClick();
            }
        }
        // The end state shows that clicking tea's row and then saving drops tea from the plan and
        // keeps apple.
        modify.findViewById(R.id.btn_add_review).performClick();
        // Saving finishes the screen and shows update_review_plan_success. The toast is checked
        // only after the finish.
        waitFor(() -> modify.isFinishing());
        assertEquals(modify.getString(R.string.update_review_plan_success), ShadowToast.getTextOfLatestToast());
        assertEquals("[apple]", plan().getNeedToReviewList().toString());
    }

    @Test
    public void thePlayerMovesEachWordAndEndsOnTheFinishPage() throws Exception {
        DictDemo demo = startApp();
        DicReviewPlanManager manager = planScreen(demo);
        clickRow(manager.getListView(), 0);
        waitFor(() -> plan().getNeedToReviewCount() == 2);
        DictReviewPlayer player = Robolectric.buildActivity(DictReviewPlayer.class).setup().get();
        final DictWebView page = (DictWebView) player.findViewById(R.id.wv_NotesPlay);
        // The first page offers a remeber: link for whichever word comes first. That order is not
        // fixed, so the word is read from the page.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null && page(page).contains("remeber:"));
        // (?s) lets .* span line breaks, and the group keeps the word after "remeber:". For
        // example, "remeber:tea" gives "tea", which makes second "apple".
        String first = page(page).replaceFirst("(?s).*remeber:(\\w+).*", "$1");
        String second = first.equals("apple") ? "tea" : "apple";
        // Calling the web view client directly acts as a tap on the link.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "remeber:" + first);
        waitFor(() -> page(page).contains("forget:" + second));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "forget:" + second);
        // After the second word comes a finish page, whose finish:done link closes the player.
        waitFor(() -> page(page).contains("finish:done"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "finish:done");
        assertTrue(player.isFinishing());
        // Remembering one word and forgetting the other both take the words out of the due list.
        assertEquals(0, plan().getNeedToReviewCount());
    }

    @Test
    public void theReminderNotifiesDueWordsAndTheNotesTabShowsTheirCount() throws Exception {
        DictDemo demo = startApp();
        DicReviewPlanManager manager = planScreen(demo);
        clickRow(manager.getListView(), 0);
        waitFor(() -> plan().getNeedToReviewCount() == 2);
        Application app = RuntimeEnvironment.getApplication();
        // push_night is written before the service is created, so the service sees it on this run.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("push_night", true).commit();
        Robolectric.buildService(DictReviewTaskNotifyService.class,
                new Intent(app, DictReviewTaskNotifyService.class).setAction("START_SERVICE")).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 3 carries the count of due words, 2 here, as its number.
        assertEquals(2, shadowOf(nm).getNotification(3).number);
        Intent reminder = shadowOf(shadowOf(nm).getNotification(3).contentIntent).getSavedIntent();
        assertEquals(DictReviewPlayer.class.getName(), reminder.getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The service schedules its next run as an alarm that starts it again with the same
        // START_SERVICE action.
        assertEquals("START_SERVICE", shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getAction());
        // Running the main looper's pending tasks lets the tab header update before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View head = demo.getTabHost().getTabWidget().getChildTabViewAt(3);
        assertEquals(View.VISIBLE, head.findViewById(R.id.info_bg).getVisibility());
        // The header of tab 3 shows the same due count as the notification.
        assertEquals("2", ((TextView) head.findViewById(R.id.info_count)).getText().toString());
    }
}
