/*
 * Drives the whole app through Robolectric. startApp runs the splash screen, follows it into
 * DictDemo and confirms its first dialog. The tests then type into the dict tab and wait on its
 * background lookups. waitFor polls a condition while running the main looper, so results posted
 * from the query threads are delivered. page reads the last HTML a web view loaded.
 */
package com.youdao.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ListView;

import com.youdao.dict.activity.DictSplashActivity;
import com.youdao.dict.activity.MainDictActivity;
import com.youdao.dict.notes.DictNotesProvider;
import com.youdao.dict.offlinedict.DictOfflineDictProvider;
import com.youdao.dict.offlinedict.OfflineDictManager;
import com.youdao.dict.widget.DictQueryInputView;
import com.youdao.dict.widget.DictWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DictTabTest {

    static DictDemo startApp() {
        // The app's singletons outlive a test here, unlike a process; their databases must be
        // the ones of this test's app.
        ReflectionHelpers.setStaticField(DictNotesProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(DictOfflineDictProvider.class, "instance", null);
        OfflineDictManager.getInstance().unloadAllDict();
        // The framework's clock here starts near zero; a device's shows the time of day.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        DictSplashActivity splash = Robolectric.buildActivity(DictSplashActivity.class).setup().get();
        // Idling a second of main-looper time lets the splash screen's delayed start run; the
        // Intent it started is then used to build DictDemo.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        DictDemo demo = Robolectric.buildActivity(DictDemo.class, next).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return demo;
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Up to 100 rounds of 50 ms, about five seconds, each followed by running the main
        // looper's posted work; the final assert fails the test if the condition never held.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    static String page(DictWebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void typingListsSuggestionsAndChoosingOneShowsItsDefinition() throws Exception {
        DictDemo demo = startApp();
        final MainDictActivity tab = (MainDictActivity) demo.getCurrentActivity();
        DictQueryInputView box = (DictQueryInputView) tab.findViewById(R.id.DictQueryBox);
        final ListView suggest = (ListView) tab.findViewById(R.id.DictQuerySuggest);
        box.setText("wo");
        // The suggestion query runs on a background thread, so the count is polled rather than
        // read right away.
        waitFor(() -> suggest.getAdapter().getCount() == 3);
        assertEquals("word", suggest.getAdapter().getItem(1));
        assertEquals("world", suggest.getAdapter().getItem(2));
        shadowOf(suggest).performItemClick(2);
        final DictWebView result = (DictWebView) tab.findViewById(R.id.DictQueryResult);
        // Choosing world looks it up, and its page must carry both the Chinese translation and the
        // English text.
        waitFor(() -> page(result).contains("n. 世界"));
        assertTrue(page(result).contains("earth"));
    }

    @Test
    public void enterLooksUpTheWordAndTheLanguagePickerQueriesAgain() throws Exception {
        DictDemo demo = startApp();
        MainDictActivity tab = (MainDictActivity) demo.getCurrentActivity();
        DictQueryInputView box = (DictQueryInputView) tab.findViewById(R.id.DictQueryBox);
        final DictWebView result = (DictWebView) tab.findViewById(R.id.DictQueryResult);
        String index = page(result);
        // With the box empty, the query button leaves the page as it was.
        tab.findViewById(R.id.DictQueryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(index, page(result));
        box.setText("youdaoweb");
        tab.findViewById(R.id.DictQueryButton).performClick();
        android.webkit.WebView report = null;
        // The last shown dialog whose content is a WebView is taken as the page opened for
        // youdaoweb.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (shadowOf((AlertDialog) d).getView() instanceof android.webkit.WebView) {
                report = (android.webkit.WebView) shadowOf((AlertDialog) d).getView();
            }
        }
        assertTrue(shadowOf(report).getLastLoadDataWithBaseURL().data.contains("DictLibNum"));

        box.setText("zebra");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Enter starts a lookup too; the page then shows the tip for a word with no local
        // translation.
        waitFor(() -> page(result).contains(demo.getString(R.string.dict_no_local_trans_tip)));

        // Blanking the page first means the wait below passes only on a page loaded after the
        // language pick.
        result.loadHtmlContent("");
        tab.findViewById(R.id.DictTypeSelector).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker).clickOnItem(1);
        // The language id changes at once on the pick; the new lookup of zebra finishes later.
        assertEquals(1, DictApplication.getInstance().getLanguageId());
        waitFor(() -> page(result).contains("zebra"));
    }
}
