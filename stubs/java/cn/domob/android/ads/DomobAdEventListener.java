/*
 * Stand-in for part of the Domob ad SDK (an ad service, not served here): only what the app's code calls, showing no ad.
 */
package cn.domob.android.ads;

public interface DomobAdEventListener {
    void onDomobAdClicked(DomobAdView view);

    void onDomobAdFailed(DomobAdView view, DomobAdManager.ErrorCode error);

    void onDomobAdOverlayDismissed(DomobAdView view);

    void onDomobAdOverlayPresented(DomobAdView view);

    void onDomobAdReturned(DomobAdView view);

    void onDomobLeaveApplication(DomobAdView view);
}
