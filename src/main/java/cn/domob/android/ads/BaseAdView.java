/*
 * Base for ad views that hold a Context, two AdWebView slots and two listeners. Subclasses supply
 * display and view setup, and destroyWebViews releases both web views.
 */
package cn.domob.android.ads;

import android.content.Context;

abstract class BaseAdView {

    private static AdLogger log = new AdLogger(BaseAdView.class
            .getSimpleName());

    protected Context context;
    protected AdWebView primaryWebView;
    protected AdWebView secondaryWebView;
    protected AdController.AdListener adListener;
    protected ViewListener viewListener;

    protected abstract void showAd();

    protected abstract void initViews();

    protected abstract AdWebView getPrimaryWebView();

    protected abstract AdWebView getSecondaryWebView();

    protected BaseAdView(Context context) {
        this(context, null, null);
    }

    protected BaseAdView(Context context, String adUrl, String recType) {
        this.context = context;
    }

    protected void setViewListener(ViewListener listener) {
        this.viewListener = listener;
    }

    /**
     * Callback a view uses to report readiness, failure, dismissal and expansion. It is attached
     * through setViewListener.
     */
    interface ViewListener {
        public void onViewReady();

        public void onViewFailed();

        public void onDismiss();

        public void onExpand();
    }

    protected void destroyWebViews() {
        log.debug("Destroy WebViews.");

        // Each slot is destroyed and then set to null, so a second call finds nothing to destroy
        // and does nothing.
        if (primaryWebView != null) {
            primaryWebView.destroy();
            primaryWebView = null;
        }

        if (secondaryWebView != null) {
            secondaryWebView.destroy();
            secondaryWebView = null;
        }
    }


}
