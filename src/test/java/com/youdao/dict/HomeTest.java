package com.youdao.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.youdao.dict.activity.YDWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
