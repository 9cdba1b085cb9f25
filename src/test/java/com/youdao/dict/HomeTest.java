/*
 * Drives the started app through its home screen with Robolectric: the card flipper and its
 * navigation dots, the daily sentence card, the banner, the in-app web page and the splash-ad
 * cycle. Most tests get the home tab from DictTabTest.startApp() and act on it through real views,
 * synthetic touch events and a few private fields read or set by reflection. Network effects are
 * checked by polling the test server's request log or the files directory with
 * DictTabTest.waitFor. The last test exercises AdPicManager.AdFileData alone: its showing count,
 * its expiry and how both appear in its file name.
 */
package com.youdao.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.youdao.dict.activity.DictSplashActivity;
import com.youdao.dict.activity.MainDictActivity;
import com.youdao.dict.activity.YDWebActivity;
import com.youdao.dict.adpic.AdPicManager;
import com.youdao.dict.widget.BannerView;
import com.youdao.dict.widget.Flipper;
import com.youdao.dict.widget.HomeFlipperAdapter;
import com.youdao.dict.widget.NavigationDot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Both the down time and the event time are the same current uptime, and the meta state is 0.
     * The event goes straight to view.dispatchTouchEvent, so the view's own touch handling decides
     * what a sequence of these events means.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Reads the flipper's private currentView field, which is the card view now on screen.
     */
    private static View card(Flipper flipper) {
        return ReflectionHelpers.getField(flipper, "currentView");
    }

    /**
     * Reads NavigationDot's private current field, so a test can check that the highlighted dot
     * follows the flipper's index.
     */
    private static int dot(NavigationDot dots) {
        return ReflectionHelpers.getField(dots, "current");
    }

    /**
     * The pronounce button must cause a new /speech request for the daily sentence. A swipe must
     * move the card and the dot together, and a tap on the second card must open the bundled index
     * page. A lookup followed by clearing the text must bring back the home view and the index
     * page.
     */
    @Test
    public void theHomeShowsItsCardsASwipeMovesCardsAndDotsAndACardsTapDoesItsJob() throws Exception {
        MainDictActivity tab = (MainDictActivity) DictTabTest.startApp().getCurrentActivity();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.home_container).getVisibility());
        Flipper flipper = (Flipper) tab.findViewById(R.id.flipper_placeholder);
        NavigationDot dots = (NavigationDot) tab.findViewById(R.id.navigation_dot);
        View daily = card(flipper);
        assertTrue(((android.widget.TextView) daily.findViewById(R.id.short_sentence)).getText().toString()
                .startsWith("Every word is a door."));
        // The request log is saved before the click so that the wait below only passes when the
        // count rises, and earlier speech requests cannot satisfy it.
        String before = OnlineLookupTest.serverRequests();
        daily.findViewById(R.id.btn_pronounce).performClick();
        DictTabTest.waitFor(() -> OnlineLookupTest.count(OnlineLookupTest.serverRequests(), "/speech?audio=Every+word")
                > OnlineLookupTest.count(before, "/speech?audio=Every+word"));

        View text = daily.findViewById(R.id.short_sentence);
        // Touches run along the vertical middle of the sentence text, so the whole gesture stays
        // on the card's content.
        float y = text.getTop() + text.getHeight() / 2f;
        // A leftward drag from 10 px inside the right edge to x = 10 is one swipe forward, so the
        // index moves from 0 to 1 and the dot must follow.
        touch(flipper, MotionEvent.ACTION_DOWN, flipper.getWidth() - 10, y);
        touch(flipper, MotionEvent.ACTION_MOVE, flipper.getWidth() / 2f, y);
        touch(flipper, MotionEvent.ACTION_MOVE, 20, y);
        touch(flipper, MotionEvent.ACTION_UP, 10, y);
        assertEquals(1, (int) flipper.getCurrentIndex());
        assertEquals(1, dot(dots));

        // A down and an up at the same point (5, 5), with no move in between, count as a tap on
        // item2 of the second card.
        View item = card(flipper).findViewById(R.id.item2);
        touch(item, MotionEvent.ACTION_DOWN, 5, 5);
        touch(item, MotionEvent.ACTION_UP, 5, 5);
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YDWebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("file:///android_asset/index.html", article.getStringExtra("url"));
        // The page must open with trans_js set to true. Leaving the extra out would read back as
        // the default, false, and fail here.
        assertTrue(article.getBooleanExtra("trans_js", false));

        // The index page is downloaded into the app's files directory as index.htm, and the test
        // waits for it before using it.
        File fetched = new File(RuntimeEnvironment.getApplication().getFilesDir(), "index.htm");
        DictTabTest.waitFor(fetched::exists);
        // The static indexBuffer is set to null so that showIndex runs with the field empty, after
        // index.htm exists on disk.
        ReflectionHelpers.setStaticField(com.youdao.dict.widget.DictWebView.class, "indexBuffer", null);
        com.youdao.dict.widget.DictWebView index = (com.youdao.dict.widget.DictWebView) tab.findViewById(R.id.DictQueryResult);
        index.showIndex();
        assertTrue(DictTabTest.page(index).contains("Words of the day:"));

        // Showing a lookup result must hide the home container. Pressing the clear icon must then
        // show both the home container and the index web view again, still holding the index
        // content.
        OnlineLookupTest.enter(tab, "word");
        DictTabTest.waitFor(() -> tab.findViewById(R.id.home_container).getVisibility() == View.GONE);
        tab.findViewById(R.id.icon_clear_text).performClick();
        assertTrue(tab.findViewById(R.id.home_container).isShown() && index.isShown());
        assertTrue(DictTabTest.page(index).contains("Words of the day:"));
    }

    /**
     * The flipper holds three cards. moveToPrevious fails at index 0, two moveToNext calls reach
     * index 2, and a third one fails there. A pushed daily sentence must send both the flipper and
     * the dots back to 0.
     */
    @Test
    public void theCardsStopAtEitherEndAndAPushedDailySentenceIsShownFirst() {
        MainDictActivity tab = (MainDictActivity) DictTabTest.startApp().getCurrentActivity();
        Flipper flipper = (Flipper) tab.findViewById(R.id.flipper_placeholder);
        NavigationDot dots = (NavigationDot) tab.findViewById(R.id.navigation_dot);
        assertFalse(flipper.moveToPrevious(false));
        assertTrue(flipper.moveToNext(false) && flipper.moveToNext(false));
        assertFalse(flipper.moveToNext(false));
        assertEquals(2, (int) flipper.getCurrentIndex());
        assertEquals(2, dot(dots));

        YDDict.YDDaily pushed = new YDDict.YDDaily();
        pushed.sentence = "Good morning";
        pushed.translation = "\u65e9\u4e0a\u597d";
        // The push goes to the parent DictDemo as an intent with the PUSH_DAILY action and the
        // YDDaily under the pushDaily extra. onNewIntent is called directly, so the tab is reused
        // rather than rebuilt.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), DictDemo.class)
                .setAction(DictDemo.PUSH_DAILY).putExtra("pushDaily", pushed);
        ((DictDemo) tab.getParent()).onNewIntent(push);
        assertEquals(0, (int) flipper.getCurrentIndex());
        assertEquals(0, dot(dots));
        assertTrue(((android.widget.TextView) card(flipper).findViewById(R.id.short_sentence)).getText().toString()
                .startsWith("Good morning"));
    }

    /**
     * The app's own image banner must be shown and must open YDWebActivity when clicked. Closing
     * it hides it until a set time has passed. A text banner shows text_banner, and the ad-network
     * banner types hide the whole view.
     */
    @Test
    public void theBannerShowsTheAppsOwnBannerHidesOnCloseAndAnAdNetworkShowsNoAd() throws Exception {
        MainDictActivity tab = (MainDictActivity) DictTabTest.startApp().getCurrentActivity();
        BannerView banner = (BannerView) tab.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.img_banner).getVisibility());
        banner.performClick();
        assertEquals(YDWebActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        banner.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // A clear soon after closing must leave the banner hidden.
        tab.findViewById(R.id.icon_clear_text).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // lastCloseTime is moved to 300001 ms in the past, one millisecond beyond 300000 ms. The
        // next clear must then show the banner again.
        ReflectionHelpers.setField(banner, "lastCloseTime", System.currentTimeMillis() - 300001L);
        tab.findViewById(R.id.icon_clear_text).performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());
        YDDict.YDBanner text = new YDDict.YDBanner(new org.json.JSONObject(
                "{\"title\":\"Words\",\"link\":\"http://a.example\",\"type\":\"other\"}"));
        banner.refreshBanner(text);
        assertEquals(View.VISIBLE, banner.findViewById(R.id.text_banner).getVisibility());
        // The domob and inmobi types each hide the banner, even though it was visible just before.
        for (String network : new String[] {"domob", "inmobi"}) {
            banner.refreshBanner(new YDDict.YDBanner(new org.json.JSONObject("{\"type\":\"" + network + "\"}")));
            assertEquals(View.GONE, banner.getVisibility());
        }
    }

    @Test
    public void theWebPageOpensItsUrlShowsErrorsWithRetryAndHandsOtherLinksOn() {
        // dict.server is a system property that gives the base URL of the test server.
        String page = System.getProperty("dict.server") + "/index.htm";
        // Uri.encode escapes the page URL's own ':' and '/' characters, so it reaches the activity
        // as a single url query value.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("dict://web?url=" + Uri.encode(page)));
        assertEquals(YDWebActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(open, 0).activityInfo.name);
        YDWebActivity web = Robolectric.buildActivity(YDWebActivity.class, open).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The error is passed for the page itself, which is
        // what should bring up the mask.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", page);
        assertEquals(View.VISIBLE, web.findViewById(R.id.mask).getVisibility());
        web.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.GONE, web.findViewById(R.id.mask).getVisibility());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:dict@example.com"));
        assertEquals("mailto:dict@example.com", shadowOf(web).getNextStartedActivity().getDataString());
    }

    /**
     * On an active Wi-Fi connection, the first splash downloads two ad pictures. The next splash
     * shows one of them in ad_pic for between one and two seconds and records one showing in that
     * ad's file name.
     */
    @Test
    public void splashAdsAreFetchedOnWifiAndTheNextStartShowsOneForItsTime() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DictSplashActivity first = Robolectric.buildActivity(DictSplashActivity.class).setup().get();
        // Idling the main looper for a second lets the splash's delayed work run, which starts the
        // ad download.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        final File pictures = new File(RuntimeEnvironment.getApplication().getFilesDir(), DictSetting.AD_PIC_PATH);
        // list returns null while the directory does not exist yet, so the null check must come
        // before the length test.
        DictTabTest.waitFor(() -> pictures.list((d, n) -> n.endsWith(".ad")) != null
                && pictures.list((d, n) -> n.endsWith(".ad")).length == 2);

        DictSplashActivity second = Robolectric.buildActivity(DictSplashActivity.class).setup().get();
        assertTrue(second.findViewById(R.id.ad_pic) instanceof ImageView);
        // The activity is still open after one second and finishing after two, so the ad's display
        // time lies within that window.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(second.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(second.isFinishing());
        // The last number in an ad file name is its remaining showing count (see the next test),
        // so exactly one file must now end in 1.
        assertEquals(1, pictures.list((d, n) -> n.endsWith("_1.ad")).length);
    }

    /**
     * formData takes an expiry in yyyyMMddHHmmss form and a showing count of "2". Each show(1)
     * lowers the count. An ad stops being shown once the count reaches 0, and it is marked for
     * deletion once its expiry has passed, whatever count is left.
     */
    @Test
    public void anAdIsShownItsNumberOfTimesAndNotAfterItExpires() {
        AdPicManager.AdFileData ad = new AdPicManager.AdFileData();
        // The expiry is one minute ahead, so only the count can stop the ad from being shown.
        String soon = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(System.currentTimeMillis() + 60000));
        ad.formData("7", "7", soon, "2");
        ad.show(1);
        assertTrue(ad.shouldBeShowed());
        assertFalse(ad.shouldBeDeleted());
        ad.show(1);
        assertFalse(ad.shouldBeShowed());
        // After two showings the file name ends in <expiry>_0.ad, so the remaining count is
        // carried in the name.
        assertTrue(ad.getFileName().endsWith("7_" + soon + "_0.ad"));
        // A new formData call with an expiry one minute ago replaces the fields, and the ad must
        // then be deletable.
        String past = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(System.currentTimeMillis() - 60000));
        ad.formData("7", "7", past, "2");
        assertTrue(ad.shouldBeDeleted());
    }
}
