/*
 * Stand-in for part of the Domob ad SDK (an ad service, not served here): only what the app's code calls, showing no ad.
 */
package cn.domob.android.ads;

import android.util.Log;

class Logger {
    private final String tag;

    Logger(String tag) {
        this.tag = tag;
    }

    void debug(String message) {
        Log.d(tag, message);
    }

    void error(String message) {
        Log.e(tag, message);
    }
}
