/*
 * Stand-in for part of the Domob ad SDK (an ad service, not served here): only what the app's code calls, showing no ad.
 */
package cn.domob.android.ads;

import android.util.Log;

class AdLogger {
    private final String tag;

    AdLogger(String tag) {
        this.tag = tag;
    }

    void verbose(String message) {
        Log.v(tag, message);
    }

    void debug(String message) {
        Log.d(tag, message);
    }

    void error(String message) {
        Log.e(tag, message);
    }

    void error(String where, String message) {
        Log.e(tag, where + ": " + message);
    }
}
