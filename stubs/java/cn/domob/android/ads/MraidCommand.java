/*
 * Stand-in for part of the Domob ad SDK (an ad service, not served here): only what the app's code calls, showing no ad.
 */
package cn.domob.android.ads;

import java.util.Map;

abstract class MraidCommand {
    protected final Map<String, String> parameters;
    protected final MraidView view;

    MraidCommand(Map<String, String> parameters, MraidView view) {
        this.parameters = parameters;
        this.view = view;
    }
}
