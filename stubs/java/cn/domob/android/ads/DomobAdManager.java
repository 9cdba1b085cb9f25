/*
 * Stand-in for part of the Domob ad SDK (an ad service, not served here): only what the app's code calls, showing no ad.
 */
package cn.domob.android.ads;

public class DomobAdManager {
    public enum ErrorCode {
        NO_FILL
    }
}
