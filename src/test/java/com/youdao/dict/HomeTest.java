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

import com.youdao.dict.activity.DictSplashActivity;
import com.youdao.dict.activity.YDWebActivity;
import com.youdao.dict.adpic.AdPicManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void theWebPageOpensItsUrlShowsErrorsWithRetryAndHandsOtherLinksOn() {
        String page = System.getProperty("dict.server") + "/index.htm";
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("dict://web?url=" + Uri.encode(page)));
        assertEquals(YDWebActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(open, 0).activityInfo.name);
        YDWebActivity web = Robolectric.buildActivity(YDWebActivity.class, open).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", page);
        assertEquals(View.VISIBLE, web.findViewById(R.id.mask).getVisibility());
        web.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.GONE, web.findViewById(R.id.mask).getVisibility());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:dict@example.com"));
        assertEquals("mailto:dict@example.com", shadowOf(web).getNextStartedActivity().getDataString());
    }

    @Test
    public void splashAdsAreFetchedOnWifiAndTheNextStartShowsOneForItsTime() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DictSplashActivity first = Robolectric.buildActivity(DictSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        final File pictures = new File(RuntimeEnvironment.getApplication().getFilesDir(), DictSetting.AD_PIC_PATH);
        DictTabTest.waitFor(() -> pictures.list((d, n) -> n.endsWith(".ad")) != null
                && pictures.list((d, n) -> n.endsWith(".ad")).length == 2);

        DictSplashActivity second = Robolectric.buildActivity(DictSplashActivity.class).setup().get();
        assertTrue(second.findViewById(R.id.ad_pic) instanceof ImageView);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(second.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(second.isFinishing());
        assertEquals(1, pictures.list((d, n) -> n.endsWith("_1.ad")).length);
    }

    @Test
    public void anAdIsShownItsNumberOfTimesAndNotAfterItExpires() {
        AdPicManager.AdFileData ad = new AdPicManager.AdFileData();
        String soon = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(System.currentTimeMillis() + 60000));
        ad.formData("7", "7", soon, "2");
        ad.show(1);
        assertTrue(ad.shouldBeShowed());
        assertFalse(ad.shouldBeDeleted());
        ad.show(1);
        assertFalse(ad.shouldBeShowed());
        assertTrue(ad.getFileName().endsWith("7_" + soon + "_0.ad"));
        String past = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(System.currentTimeMillis() - 60000));
        ad.formData("7", "7", past, "2");
        assertTrue(ad.shouldBeDeleted());
    }
}
