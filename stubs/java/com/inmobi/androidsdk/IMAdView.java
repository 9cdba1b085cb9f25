/*
 * Stand-in for part of the InMobi ad SDK (an ad service, not served here): only what the app's code calls, showing no ad.
 */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.view.View;

public class IMAdView extends View {
    private IMAdListener listener;

    public IMAdView(Activity activity, int adSize, String appId) {
        super(activity);
    }

    public void setIMAdRequest(IMAdRequest request) {
    }

    public void setIMAdListener(IMAdListener listener) {
        this.listener = listener;
    }

    /** No ad service is reached here: the request always fails with no ad. */
    public void loadNewAd() {
        if (listener != null) {
            listener.onAdRequestFailed(this, IMAdRequest.ErrorCode.NO_FILL);
        }
    }
}
