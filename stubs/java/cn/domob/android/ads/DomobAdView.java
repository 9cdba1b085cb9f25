/*
 * Stand-in for part of the Domob ad SDK (an ad service, not served here): only what the app's code calls, showing no ad.
 */
package cn.domob.android.ads;

import android.content.Context;
import android.view.View;

public class DomobAdView extends View {
    private DomobAdEventListener listener;

    public DomobAdView(Context context, String publisherId, String size) {
        super(context);
    }

    public void setRefreshable(boolean refreshable) {
    }

    public void setAdEventListener(DomobAdEventListener listener) {
        this.listener = listener;
    }

    /** No ad service is reached here: the request always fails with no ad. */
    public void requestRefreshAd() {
        if (listener != null) {
            listener.onDomobAdFailed(this, DomobAdManager.ErrorCode.NO_FILL);
        }
    }
}
