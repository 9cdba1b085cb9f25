/*
 * Stand-in for part of the Domob ad SDK (an ad service, not served here): only what the app's code calls, showing no ad.
 */
package cn.domob.android.ads;

import java.util.Map;

class MraidCommandClose extends MraidCommand {
    MraidCommandClose(Map<String, String> parameters, MraidView view) {
        super(parameters, view);
    }
}
