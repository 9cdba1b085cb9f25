/*
 * A WebView that remembers the last HTML string and base URL passed to loadDataWithBaseURL, so
 * that a page loaded from a string survives a save and restore of view state. Before loading, a
 * "target-densitydpi=...-dpi" value in the markup is swapped for Util.getDeviceDpi().
 * onSaveInstanceState wraps the remembered data and address in a LatestPageState next to the
 * superclass state. onRestoreInstanceState unwraps them and reloads through the same
 * loadDataWithBaseURL, which records them again. When Config.disableWebViewLongClick is set, each
 * constructor installs a listener that consumes long presses.
 */
package com.youdao.controls;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.BaseSavedState;
import android.webkit.WebView;

import com.youdao.dict.common.utils.Util;
import com.youdao.dict.config.Config;

public class KeepPageWebView extends WebView {

	/**
	 * Holds the markup as actually loaded, after the dpi rewrite. It stays null until the first
	 * load, and a non-null value decides both pageRestored and whether onSaveInstanceState adds a
	 * LatestPageState.
	 */
	private String lastLocalData;
	private String lastLocalAddress;
	
	private static final String MIME_TYPE = "text/html";
	private static final String ENCODING = "utf-8";
	
	/**
	 * Parcelable carrier for the page; the constructor that reads from a Parcel must read data
	 * then address, the same order writeToParcel writes them, or restore mixes the two fields.
	 */
	public static class LatestPageState extends BaseSavedState {

		private CharSequence data;
		private CharSequence address;
		
		/**
		 * Internal constructor
		 */
		private LatestPageState(Parcel in) {
			super(in);
			data = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
			address = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		}

		/**
		 * Constructor called from {@link KeepPageWebView#onSaveInstanceState()}
		 */
		public LatestPageState(Parcelable superState, CharSequence data, CharSequence address) {
			super(superState);
			this.data = data;
			this.address = address;
		}

		@Override
		public String toString() {
			String str = "KeepPageWebView.SavedState{";
			if(data != null)
				str += "data=" + data;
			
			return str + "}";
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			TextUtils.writeToParcel(data, dest, flags);
			TextUtils.writeToParcel(address, dest, flags);
		}

		public static final Parcelable.Creator<LatestPageState> CREATOR
				= new Parcelable.Creator<LatestPageState>() {
			public LatestPageState createFromParcel(Parcel in) {
				return new LatestPageState(in);
		    }

		    public LatestPageState[] newArray(int size) {
		    	return new LatestPageState[size];
		    }
		};
	}
	
	private final String META_TARGET_DENSITYDPI = "target-densitydpi=";
	private final String META_DPI = "-dpi";

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		if(!TextUtils.isEmpty(data)) {
			// The "-dpi" marker is searched only after "target-densitydpi="; the value kept runs from
			// after "=" through "-dpi", e.g. "target-densitydpi=240-dpi" yields "240-dpi".
			int start = data.indexOf(META_TARGET_DENSITYDPI);
			int end = start >= 0 ? data.indexOf(META_DPI, start + META_TARGET_DENSITYDPI.length()) : -1;
			if(start >= 0 && end >= 0) {
				int length = META_TARGET_DENSITYDPI.length();
				int endLength = META_DPI.length();
				
				// The kept text includes the "-dpi" suffix, so it can be compared directly with
				// the device value; String.replace then swaps every occurrence of that text in the
				// markup.
				String oldPixel = data.substring(start + length, end + endLength);
				if(!oldPixel.equals(Util.getDeviceDpi()))
					data = data.replace(oldPixel, Util.getDeviceDpi());
			}
		}
		
		// Recorded after the rewrite and even when data is empty or null, so a later save carries
		// the adjusted markup.
		lastLocalData = data;
		lastLocalAddress = baseUrl;
		
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
	
	/**
	 * True once any load has gone through this view, whether called directly or replayed by
	 * onRestoreInstanceState.
	 */
	public boolean pageRestored() {
		return lastLocalData != null;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		
		CharSequence data = null;
		CharSequence address = null;
		
		// A state of another type means onSaveInstanceState had no page to save, so the superclass
		// handles it alone.
		if(!(state instanceof LatestPageState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		
		LatestPageState ss = (LatestPageState) state;
		
		// The superclass must get its own nested state, not the wrapper, or its restore would not
		// recognise it.
		super.onRestoreInstanceState(ss.getSuperState());
		
		data = ss.data;
		address = ss.address;

		// The reload always uses text/html and utf-8 with no history URL, whatever the first load
		// passed, and an empty saved page is not reloaded.
		if(data != null && data.length() > 0)
			loadDataWithBaseURL(address==null? null : address.toString(), data.toString(), MIME_TYPE, ENCODING, null);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		
		if(lastLocalData != null)
			return new LatestPageState(superState, lastLocalData, lastLocalAddress);
		
		return superState;
	}
	
	public KeepPageWebView(Context context) {
		super(context);
		if(Config.disableWebViewLongClick)
			setOnLongClickListener(new doNothingListener());
	}

	public KeepPageWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(Config.disableWebViewLongClick)
			setOnLongClickListener(new doNothingListener());
	}

	public KeepPageWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(Config.disableWebViewLongClick)
			setOnLongClickListener(new doNothingListener());
	}
	
	/**
	 * Returning true marks every long click as handled, so the long press does nothing further.
	 */
	public class doNothingListener implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			return true;
		}
		
	}
}
