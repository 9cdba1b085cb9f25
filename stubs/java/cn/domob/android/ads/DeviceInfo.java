/*
 * Stand-in for part of the Domob ad SDK (an ad service, not served here): only what the app's code calls, showing no ad.
 */
package cn.domob.android.ads;

import android.content.Context;

class DeviceInfo {
    static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
