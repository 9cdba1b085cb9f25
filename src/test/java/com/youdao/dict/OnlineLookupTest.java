/*
 * Drives the dictionary app under Robolectric against a replacement server whose address comes
 * from the dict.server property. Words go into the query box, and each test then waits until the
 * result web view's page shows the expected text. serverRequests reads the server's request log so
 * a test can check which searches and sound fetches were sent. Tests that count requests take a
 * snapshot first and compare against it. The history and pronouncer tests also check state that
 * lasts beyond one query: saved history and stored sound files.
 */
package com.youdao.dict;

import static com.youdao.dict.DictTabTest.page;
import static com.youdao.dict.DictTabTest.startApp;
import static com.youdao.dict.DictTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.youdao.dict.activity.MainDictActivity;
import com.youdao.dict.common.pronoucer.WebWordPronouncer;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.widget.DictQueryInputView;
import com.youdao.dict.widget.DictWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class OnlineLookupTest {

    /** What the replacement server has received, one "METHOD uri" a line. */
    static String serverRequests() throws Exception {
        InputStream in = new URL(System.getProperty("dict.server") + "/_requests").openStream();
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response as one token; an empty response makes next() throw NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    static int count(String text, String part) {
        // Pattern.quote keeps ? and & from acting as regex syntax, and limit -1 keeps trailing
        // empty pieces: count("a&b&", "&") splits into "a", "b", "" and returns 2, where the
        // default split would drop the last piece and return 1.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    static void enter(MainDictActivity tab, String word) {
        DictQueryInputView box = (DictQueryInputView) tab.findViewById(R.id.DictQueryBox);
        box.setText(word);
        // Only the key-down event is sent; that is enough to submit the word.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void webFirstShowsTheServersPageAndKnowsAnUnknownWord() throws Exception {
        // Query type 2 is stored before startApp so the activity reads it when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("choose_query_type", "2").commit();
        MainDictActivity tab = (MainDictActivity) startApp().getCurrentActivity();
        final DictWebView result = (DictWebView) tab.findViewById(R.id.DictQueryResult);
        enter(tab, "network");
        waitFor(() -> page(result).contains("n. 网络"));
        assertTrue(page(result).contains("<font class=\"title_text\">英汉释义</font>"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.mainDictBtns).getVisibility());
        assertTrue(serverRequests().contains("POST /search?q=network&keyfrom="));
        enter(tab, "qwerty");
        // An unknown word shows the sorry message and hides the button row that was visible for a
        // found word.
        waitFor(() -> page(result).contains(tab.getString(R.string.dict_sorry_msg)));
        assertEquals(View.GONE, tab.findViewById(R.id.mainDictBtns).getVisibility());

        enter(tab, "音乐");
        waitFor(() -> page(result).contains("href=\"back:music\">music</a>"));
        // Handing back:music straight to the WebViewClient acts like tapping the link, and the
        // page then shows that English word's entry.
        shadowOf(result).getWebViewClient().shouldOverrideUrlLoading(result, "back:music");
        waitFor(() -> page(result).contains("ˈmjuzɪk"));
    }

    @Test
    public void aWebQuerySentToTheMainWindowIsAnsweredOnline() throws Exception {
        DictDemo demo = startApp();
        // The instance from startApp is replaced by one built with a QUERY_WEB intent carrying the
        // word in the query extra.
        demo = Robolectric.buildActivity(DictDemo.class, new Intent(DictDemo.QUERY_WEB)
                .putExtra("query", "zebra")).setup().get();
        final DictWebView result = (DictWebView) demo.getCurrentActivity().findViewById(R.id.DictQueryResult);
        waitFor(() -> page(result).contains("n. 斑马"));
    }

    @Test
    public void historyMovesBackAndForthAndSurvivesARestart() throws Exception {
        QueryWordsHistory history = QueryWordsHistory.getInstance();
        // Cleared first, so the counts and positions checked below depend only on the words
        // queried here.
        history.clear();
        MainDictActivity tab = (MainDictActivity) startApp().getCurrentActivity();
        final DictWebView result = (DictWebView) tab.findViewById(R.id.DictQueryResult);
        DictQueryInputView box = (DictQueryInputView) tab.findViewById(R.id.DictQueryBox);
        box.setText("apple");
        // The first word goes through the query button and the second through Enter, so both ways
        // of submitting reach the history.
        tab.findViewById(R.id.DictQueryButton).performClick();
        waitFor(() -> page(result).contains("n. 苹果"));
        enter(tab, "tea");
        waitFor(() -> page(result).contains("n. 茶"));
        tab.findViewById(R.id.prev_item_button).performClick();
        waitFor(() -> page(result).contains("n. 苹果"));
        tab.findViewById(R.id.next_item_button).performClick();
        waitFor(() -> page(result).contains("n. 茶"));

        tab.onOptionsItemSelected(new RoboMenuItem(R.id.LookupHistory));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists newest first, with tea at position 0, so clicking position 1 brings
        // back apple.
        assertEquals(2, dialog.getListView().getCount());
        assertEquals("tea", dialog.getListView().getItemAtPosition(0));
        shadowOf(dialog).clickOnItem(1);
        waitFor(() -> page(result).contains("n. 苹果"));

        // The history is saved when the activity pauses; zebra is added afterwards, so after
        // loadHistory only the saved tea and apple remain, and an index past them gives an empty
        // string.
        Robolectric.buildActivity(MainDictActivity.class).setup().pause();
        history.addHistory("zebra");
        history.loadHistory(RuntimeEnvironment.getApplication());
        assertEquals("tea", history.getHistoryItem(0));
        assertEquals("apple", history.getHistoryItem(1));
        assertEquals("", history.getHistoryItem(2));
    }

    @Test
    public void aSpeechLinkFetchesTheSoundOnceAndPlaysIt() throws Exception {
        // Every source gets media info of 500 ms with no preparation delay, so each player can
        // prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        MainDictActivity tab = (MainDictActivity) startApp().getCurrentActivity();
        DictWebView result = (DictWebView) tab.findViewById(R.id.DictQueryResult);
        String before = serverRequests();
        shadowOf(result).getWebViewClient().shouldOverrideUrlLoading(result, "speech:hello&type=1");
        final File sound = new File(DictSetting.ROOT_DIR + DictSetting.PRONOUNCE_DEFAULT_DIR);
        // The request count is compared with the snapshot, so the test needs exactly one new fetch
        // of this sound.
        waitFor(() -> count(serverRequests(), "POST /speech?type=1&audio=hello") == count(before, "POST /speech?type=1&audio=hello") + 1);
        shadowOf(result).getWebViewClient().shouldOverrideUrlLoading(result, "speech:hello&type=1");
        // The second tap gets half a second to make a request; the count, matched without the
        // method, must still be one above the snapshot, so the sound was played from the stored
        // file.
        Thread.sleep(500);
        assertEquals(count(before, "/speech?type=1&audio=hello") + 1, count(serverRequests(), "/speech?type=1&audio=hello"));
        // Hidden names are skipped; one file must remain, and its first four bytes must be RIFF,
        // the WAV container header.
        File[] files = sound.listFiles((dir, name) -> !name.startsWith("."));
        assertEquals(1, files.length);
        byte[] head = new byte[4];
        try (InputStream in = new java.io.FileInputStream(files[0])) {
            in.read(head);
        }
        assertEquals("RIFF", new String(head, StandardCharsets.US_ASCII));
    }

    @Test
    public void aNewPronouncerTakesAWordAtOnceAndAWordThatStoppedAStreamPlaysAgain() throws Exception {
        // The sound file fails to play until files[0] is set, and the stream is played instead.
        boolean[] files = { false };
        org.robolectric.shadows.util.DataSource file = org.robolectric.shadows.util.DataSource.toDataSource(
                new File(DictSetting.ROOT_DIR + DictSetting.PRONOUNCE_DEFAULT_DIR, "IamAtempFile.ydp.mp3").getPath());
        // A null media info makes a player fail on the temp file; other sources get 500 ms of
        // media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> files[0] || !source.equals(file)
                ? new ShadowMediaPlayer.MediaInfo(500, 0) : null);
        // Each new player's shadow is collected in creation order; a copy-on-write list lets
        // waitFor read it while the listener adds to it.
        java.util.List<ShadowMediaPlayer> made = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));
        WebWordPronouncer speaker = new WebWordPronouncer(false, 0, DictSetting.PRONOUNCE_DEFAULT_DIR,
                RuntimeEnvironment.getApplication());
        speaker.pronounceWord("hello", WebWordPronouncer.UK_VOICE);
        waitFor(() -> made.size() == 1 && made.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        // The first word's player does not use the temp file, so the stream was played.
        assertFalse(made.get(0).getDataSource().equals(file));
        files[0] = true;
        speaker.pronounceWord("tea", WebWordPronouncer.UK_VOICE);
        waitFor(() -> made.size() == 2 && made.get(1).getState() == ShadowMediaPlayer.State.STARTED);
        // Asking for the same word again starts a third player rather than being ignored.
        speaker.pronounceWord("tea", WebWordPronouncer.UK_VOICE);
        waitFor(() -> made.size() == 3 && made.get(2).getState() == ShadowMediaPlayer.State.STARTED);
    }
}
