/*
 * Shows a web page in a WebView, taking the address from the launching intent, and covers the view
 * with a mask layer that holds either a loading indicator or an error panel with a retry button.
 * onCreate configures the settings, installs the clients returned by the overridable factory
 * methods and loads the address. MyWebViewClient then drives the mask through its page-start,
 * finish and error callbacks, sharing isError, trickyUrl and timing state across them. Non-web
 * links, links tagged external and downloads are handed to other apps through a VIEW intent, with
 * a toast if none can take them.
 */
package com.youdao.dict.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.dict.R;
import com.youdao.dict.activitywithstack.ActivityWithStack;
import com.youdao.dict.statistics.Stats;

import java.io.InputStream;

public class YDWebActivity extends ActivityWithStack implements
        DownloadListener {

	protected WebView webView;
	/**
	 * Overlay container whose children are replaced on every switch: showProgress inflates the
	 * loading layout into it, showError inflates the error layout, and hideProgress and hideError
	 * empty and hide it.
	 */
	protected FrameLayout mask;
	private TextView titleView;
	/**
	 * Holds the progress text view from the latest loading layout inflated by showProgress; it is
	 * replaced on every call.
	 */
	TextView progressTextView;

	/**
	 * Subclasses may override this to supply their own chrome client; returning null leaves the
	 * WebView default, because onCreate only installs a non-null result.
	 */
	protected WebChromeClient createWebChromeClient() {
		return new MyWebChromeClient();
	}

	/**
	 * Same contract as createWebChromeClient: a null return installs no client, and then none of
	 * the mask, error or retry handling of MyWebViewClient runs.
	 */
	protected WebViewClient createWebViewClient() {
		return new MyWebViewClient();
	}

	/**
	 * Empties and hides the mask but leaves isError alone, unlike MyWebViewClient.hideError, which
	 * also clears that flag.
	 */
	protected void hideProgress() {
		if (mask != null) {
			mask.setVisibility(View.INVISIBLE);
			mask.removeAllViews();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web);

		webView = (WebView) findViewById(R.id.webview);
		
		mask = (FrameLayout) findViewById(R.id.mask);

		// Settings are applied before any URL is loaded, so the first page already runs with
		// JavaScript and the wide viewport.
		setupWebSettings(webView.getSettings());
		WebView.enablePlatformNotifications();
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		WebChromeClient webChromeClient = createWebChromeClient();
		if (webChromeClient != null)
			webView.setWebChromeClient(webChromeClient);
		// 更新标题
		WebViewClient webViewClient = createWebViewClient();
		if (webViewClient != null) {
			webView.setWebViewClient(webViewClient);
		}

		// 启用下载侦听
		webView.setDownloadListener(this);

		String location;
		Intent intent = getIntent();
		if (intent.getData() != null) {
			location = intent.getData().getQueryParameter("url");
		} else {
			location = intent.getStringExtra("url");
		}
		// A missing or empty address ends the activity.
		if (location == null || location.length() == 0) {
			finish();
		} else {
			if (location.contains("&tag=external")
					|| location.contains("?tag=external")) {
				openExternalUrl(location);
				finish();
			}
		}
		webView.loadUrl(location);
        // A launch from a push notification carries push_type, and an event named after that value
        // is reported.
        String pushType=intent.getStringExtra("push_type");
        if(!TextUtils.isEmpty(pushType)){
            Stats.doEventStatistics(pushType+"_clcik", "");
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Swaps in base clients so that any callback arriving after destruction no longer reaches
		// MyWebViewClient and its mask handling.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * Downloads are not fetched here; the URL goes to whichever app handles a VIEW intent for it,
	 * and if starting that fails, a toast shows the URL.
	 */
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		try {
			startActivity(new Intent("android.intent.action.VIEW",
					Uri.parse(url)));
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.link_error) + url,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Also used by shouldOverrideUrlLoading; any failure to start an activity, such as no handler
	 * for the scheme, is caught and shown as a toast with the address.
	 */
	protected void openExternalUrl(String location) {
		try {
			startActivity(new Intent("android.intent.action.VIEW", Uri
					.parse(location)));
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.link_error) + location,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Called from onPageFinished with the page title; it mirrors the title into titleView only
	 * when that view is set.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * JavaScript has to stay enabled for the javascript: injection of browser.js in onPageFinished
	 * to run.
	 */
	protected void setupWebSettings(WebSettings settings) {
		settings.setBuiltInZoomControls(false);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setUseWideViewPort(true);
	}

	public class MyWebChromeClient extends WebChromeClient {

	}

	/**
	 * Moves the mask between states: a page start shows progress, a finish reveals the page and an
	 * error shows the error panel, while isError stops a finish that follows an error from hiding
	 * that panel.
	 */
	public class MyWebViewClient extends WebViewClient {

		/**
		 * Uptime at the latest page start, used to report the load duration when that page
		 * finishes.
		 */
		private long startMillis = 0;
		/**
		 * URL of the last page start that has not reached a successful finish; if the same URL
		 * starts again, onPageStarted shows the error panel.
		 */
		String trickyUrl;
		private long errorMillis = 0; // 防止报错后迅速刷新

		public MyWebViewClient() {
		}

		/**
		 * True while the error panel is up; showError sets it, and hideError and the retry button
		 * clear it. It makes onPageFinished return early and keeps onPageStarted from replacing
		 * the panel with progress.
		 */
		boolean isError = false;

		protected void hideError() {
			isError = false;
			if (mask != null) {
				mask.setVisibility(View.INVISIBLE);
				mask.removeAllViews();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// errorMillis starts at 0, so before any error the interval is the whole uptime and
			// passes. After an error at uptime 5000, a finish at 5150 gives 150 and is dropped,
			// while one at 5300 gives 300 and is dropped only if isError is still set.
			long errorInterval = SystemClock.uptimeMillis() - errorMillis;
			if ((errorInterval > 0 && errorInterval < 200) || isError) {
				return;
			}

			// A successful finish clears trickyUrl, so the next start of the same URL shows
			// progress rather than the error panel.
			trickyUrl = null;
			setTitle(webView.getTitle());
			hideProgress();
			hideError();
			webView.setVisibility(View.VISIBLE);
			// Injection is requested either by a trans_js=true parameter on the finished URL or by
			// a trans_js boolean extra on the launching intent.
			if (url.contains("&trans_js=true")
					|| url.contains("?trans_js=true")
					|| getIntent().getBooleanExtra("trans_js", false)) {
				try {
					InputStream jsStream = getAssets().open(
							"scripts/browser.js");
					// Sizes the buffer from available() and makes one read, then decodes the bytes
					// as UTF-8 and runs them in the page as a javascript: URL; any exception is
					// only logged.
					byte[] buffer = new byte[jsStream.available()];
					jsStream.read(buffer);
					jsStream.close();
					String jsStr = new String(buffer, "utf-8");
					webView.loadUrl("javascript:" + jsStr);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Elapsed time is measured from the onPageStarted that set startMillis.
			Stats.doWebStatistics(url, SystemClock.uptimeMillis() - startMillis);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The same URL starting again with no successful finish in between counts as a failed
			// load.
			if (url.equals(trickyUrl)) {
				showError();
			} else if (!isError) {
				// -1 is passed, but showProgress never reads its argument.
				showProgress(-1);
			}
			trickyUrl = url;
			startMillis = SystemClock.uptimeMillis();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Recording the time lets onPageFinished skip the finish callback that follows this
			// error.
			errorMillis = SystemClock.uptimeMillis();
			hideProgress();
			showError();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Schemes other than http and https go to other apps, and returning true stops the
			// WebView from loading them.
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				openExternalUrl(url);
				return true;
			}
			// These fixed http prefixes are also opened outside the WebView, as are links tagged
			// external below.
			if (url.startsWith("http://maps.google.com/")
					|| url.startsWith("http://www.youtube.com/")
					|| url.startsWith("http://market.android.com/")) {
				openExternalUrl(url);
				return true;
			}
			if (url.contains("&tag=external") || url.contains("?tag=external")) {
				openExternalUrl(url);
				return true;
			}
			// All other http and https links get the default handling, which returns false, so the
			// WebView loads them itself.
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Hides the page, rebuilds the mask with the error layout and wires its retry button; mask
		 * is used without a null check, so the layout must provide R.id.mask.
		 */
		protected void showError() {
			isError = true;
			webView.setVisibility(View.INVISIBLE);
			mask.removeAllViews();
			getLayoutInflater().inflate(R.layout.error_item, mask, true);
			mask.findViewById(R.id.btn_retry).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// Retry clears the error state and trickyUrl, so the start of the
							// reloaded page is not itself taken as a repeat.
							mask.setVisibility(View.GONE);
							isError = false;
							webView.reload();
							trickyUrl = null;
						}
					});
			mask.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Each call replaces the mask content with a fresh loading layout and keeps that layout's
	 * progress text view.
	 */
	protected void showProgress(int progress) {
		mask.removeAllViews();
		progressTextView = (TextView) getLayoutInflater().inflate(
				R.layout.loading_item, mask, true).findViewById(R.id.progress);
		mask.setVisibility(View.VISIBLE);
	}
}
