/*
 * Stand-in for part of the InMobi ad SDK (an ad service, not served here): only what the app's code calls, showing no ad.
 */
package com.inmobi.androidsdk;

public interface IMAdListener {
    void onShowAdScreen(IMAdView adView);

    void onLeaveApplication(IMAdView adView);

    void onDismissAdScreen(IMAdView adView);

    void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode);

    void onAdRequestCompleted(IMAdView adView);
}
