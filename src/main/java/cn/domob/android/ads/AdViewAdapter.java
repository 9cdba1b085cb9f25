/*
 * Manages a banner web view and a lazily created expandable web view, telling each page's script
 * through javascript: URLs when it becomes viewable or is dismissed. expand sizes the expandable
 * view by screen density, shows it in a dialog, and on dismissal calls showAd and then the view
 * listener. getSecondaryWebView must run before expand.
 */
package cn.domob.android.ads;

import android.content.Context;

/**
 * Implement the expand behavior between the original and expand view.
 */
public class AdViewAdapter extends BaseAdView {
	protected static final String bannerType = "banner";
	protected static final String expandableType = "expandable";
	private static AdLogger log = new AdLogger(AdViewAdapter.class.getSimpleName());

	AdViewAdapter(Context context) {
		super(context);
		log.debug("New DomobAdapter instance.");
	}

	@Override
	protected AdWebView getPrimaryWebView() {
		// Created once; later calls return the same view.
		if (primaryWebView == null) {
			primaryWebView = new AdapterWebView(context, bannerType,
					0, this);
		}
		return primaryWebView;
	}
	
	@Override
	protected AdWebView getSecondaryWebView() {
		if (secondaryWebView == null) {
			secondaryWebView = new AdapterWebView(context, expandableType,
					0, this);
		}
		return secondaryWebView;
	}

	@Override
	protected void initViews() {
		if (primaryWebView != null) {
			primaryWebView.loadUrl("javascript:domobjs.onViewable()");
		}
	}

	@Override
	protected void showAd() {
		if (secondaryWebView != null) {
			secondaryWebView.loadUrl("javascript:domobjs.onDismiss()");
		}
	}

	protected void expand(AdResponse.Ad.ExpandProperties properties) {
		// Get the expand attributes.
		int width = -1, height = -1;
		// Without a prior getSecondaryWebView call, expand only logs and shows nothing.
		if (secondaryWebView == null) {
			log.error("Expandable part is null.");
			return;
		}
		// A size of -1 means unset and passes through unchanged; e.g. width 320 at density 1.5
		// becomes 480 pixels, truncated by the int cast.
		if (properties.getWidth() != -1) {
			width = (int) (properties.getWidth()
					* DeviceInfo.getDensity(context));
		}
		if (properties.getHeight() != -1) {
			height = (int) (properties.getHeight()
					* DeviceInfo.getDensity(context));
		}
		log.debug(String.format("Expandable size is: %d * %d", width, height));
		// Construct the expandable dialog.
		adListener = new ExpandDialog.Builder(context).setSize(width, height)
				.setOptions(false, false, false, true)
				.setStyle(properties.getStyle())
				.setOnDismissListener(new ExpandDialog.OnDismissListener() {

					@Override
					public void onDismiss() {
						// The expandable page's script hears of the dismissal before the view
						// listener does.
						showAd();
						if (viewListener != null)
							viewListener.onDismiss();
					}
				});
		adListener.show(secondaryWebView);
		// Inject expandable webview with onViewable javascript.
		secondaryWebView.loadUrl("javascript:domobjs.onViewable()");
		if (viewListener != null)
			viewListener.onExpand();
	}

	protected void dismissExpandable() {
		// Does nothing until expand has built a dialog.
		if (adListener != null)
			adListener.dismiss();
	}

}
