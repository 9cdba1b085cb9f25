/*
 * Stand-in for part of the InMobi ad SDK (an ad service, not served here): only what the app's code calls, showing no ad.
 */
package com.inmobi.androidsdk;

public class IMAdRequest {
    public enum ErrorCode {
        NO_FILL
    }

    public void setTestMode(boolean testMode) {
    }
}
