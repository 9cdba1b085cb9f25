/*
 * Stand-in for part of the Domob ad SDK (an ad service, not served here): only what the app's code calls, showing no ad.
 */
package cn.domob.android.ads;

import android.webkit.WebView;

class AdController {
    interface AdListener {
        void show(WebView view);

        void dismiss();
    }
}
