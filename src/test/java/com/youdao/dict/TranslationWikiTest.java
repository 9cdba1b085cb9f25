/*
 * Covers the translation and wiki tabs and the links in result pages that lead to them. A link tap
 * in a tab's web view makes that tab start an intent. The test feeds the intent back into the same
 * DictDemo controller as a new intent, so the main window switches tabs as the app routes it. The
 * controller is kept in a field because followLink needs it after startApp returns.
 */
package com.youdao.dict;

import static com.youdao.dict.DictTabTest.page;
import static com.youdao.dict.DictTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.youdao.dict.activity.DictSplashActivity;
import com.youdao.dict.activity.TranslateActivity;
import com.youdao.dict.activity.WikiActivity;
import com.youdao.dict.widget.DictWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TranslationWikiTest {

    /**
     * Set by startApp, and followLink delivers intents through it, so startApp must run first.
     */
    private ActivityController<DictDemo> main;

    private DictDemo startApp() {
        DictSplashActivity splash = Robolectric.buildActivity(DictSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The main window is built from the intent the splash started, and its licence dialog is
        // accepted before the tabs are used.
        main = Robolectric.buildActivity(DictDemo.class, shadowOf(splash).getNextStartedActivity()).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    /** A link in a page of the current tab, handed to the main window as the app hands it. */
    private void followLink(DictDemo demo, DictWebView page, String url) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        // The link tap is expected to start an activity from the current tab, and that intent is
        // taken from the tab's shadow.
        Intent sent = shadowOf(demo.getCurrentActivity()).getNextStartedActivity();
        main.newIntent(sent);
    }

    @Test
    public void theTranslationTabTranslatesTheTextAndATransLinkOpensIt() throws Exception {
        DictDemo demo = startApp();
        demo.getTabHost().setCurrentTabByTag("trans");
        TranslateActivity tab = (TranslateActivity) demo.getCurrentActivity();
        final TextView output = (TextView) tab.findViewById(R.id.TranOutputBox);
        tab.findViewById(R.id.TranQueryButton).performClick();
        // With an empty input box, pressing translate leaves the output empty.
        assertEquals("", output.getText().toString());
        ((EditText) tab.findViewById(R.id.TranInputBox)).setText("Good morning, my friend");
        tab.findViewById(R.id.TranQueryButton).performClick();
        waitFor(() -> output.getText().toString().equals("早上好我的朋友"));

        demo.getTabHost().setCurrentTabByTag("dict");
        DictWebView result = (DictWebView) demo.getCurrentActivity().findViewById(R.id.DictQueryResult);
        // A trans: link on the dict tab switches to the translate tab and translates the link's
        // text. The tab and output views found earlier are reused, so the same TranslateActivity
        // instance must still be in place.
        followLink(demo, result, "trans:%E4%BD%A0%E5%A5%BD%E4%B8%96%E7%95%8C");
        assertTrue(demo.getCurrentActivity() instanceof TranslateActivity);
        waitFor(() -> output.getText().toString().equals("hello world"));
        assertEquals("你好世界", ((EditText) tab.findViewById(R.id.TranInputBox)).getText().toString());
    }

    @Test
    public void aWikiLinkListsTheEntriesAndAnEntryShowsAllItsSections() throws Exception {
        DictDemo demo = startApp();
        DictWebView result = (DictWebView) demo.getCurrentActivity().findViewById(R.id.DictQueryResult);
        // A wiki search link lists the entries for apple, and one of them links to app:bk:Apple.
        followLink(demo, result, "app:bk:apple&wikisearch");
        WikiActivity wiki = (WikiActivity) demo.getCurrentActivity();
        final DictWebView page = (DictWebView) wiki.findViewById(R.id.WikiQueryResult);
        waitFor(() -> page(page).contains("Apple Inc."));
        assertTrue(page(page).contains("href=\"app:bk:Apple\""));
        // Opening that entry replaces the list with the article, whose sections include Varieties
        // and History.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app:bk:Apple");
        waitFor(() -> page(page).contains("Varieties"));
        assertTrue(page(page).contains("History"));
        assertTrue(page(page).contains("juice"));
        assertFalse(page(page).contains("Apple Inc."));
        ((EditText) wiki.findViewById(R.id.WikiQueryBox)).setText("qwerty");
        // An unknown word shows wiki_sorry_text_format filled in with the query.
        wiki.findViewById(R.id.WikiQueryButton).performClick();
        waitFor(() -> page(page).contains(String.format(wiki.getString(R.string.wiki_sorry_text_format), "qwerty")));
    }
}
