/*
 * Stand-in for part of the Domob ad SDK (an ad service, not served here): only what the app's code calls, showing no ad.
 */
package cn.domob.android.ads;

import android.content.Context;

class AdapterWebView extends AdWebView {
    AdapterWebView(Context context, String type, int id, AdViewAdapter adapter) {
        super(context);
    }
}
