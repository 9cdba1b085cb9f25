/*
 * Caches screen size, device ID and API level in static fields the first time init gets a non-null
 * Context. The getters only read those fields, so before a successful init they return a 0x0
 * screen, an empty ID and API level 0.
 */
package com.youdao.common;

import android.content.Context;
import android.graphics.Point;
import android.telephony.TelephonyManager;

public class DeviceUtils {
	private static Context mContext = null;
	private static Point mScreenSize = new Point (0, 0);
	private static String mIMEI = "";
	private static int mAPILevel = 0;
	private static boolean isInit = false;
	
	/**
	 * Named copies of platform version codes, meant for comparison with the value sdk() returns.
	 */
	public class SdkVersion {
		public static final int ANDROID_1_5 = android.os.Build.VERSION_CODES.CUPCAKE;
		public static final int ANDROID_1_6 = android.os.Build.VERSION_CODES.DONUT;
		public static final int ANDROID_2_1 = android.os.Build.VERSION_CODES.ECLAIR_MR1;
		public static final int ANDROID_2_2 = android.os.Build.VERSION_CODES.FROYO;
		public static final int ANDROID_2_3_3 = android.os.Build.VERSION_CODES.GINGERBREAD_MR1;
		public static final int ANDROID_3_0 = android.os.Build.VERSION_CODES.HONEYCOMB;
		public static final int ANDROID_3_1 = android.os.Build.VERSION_CODES.HONEYCOMB_MR1;
		public static final int ANDROID_3_2 = android.os.Build.VERSION_CODES.HONEYCOMB_MR2;
		public static final int ANDROID_4_0 = android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		public static final int ANDROID_4_0_3 = android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
		public static final int ANDROID_4_1_2 = android.os.Build.VERSION_CODES.JELLY_BEAN;
		public static final int ANDROID_4_2 = android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
	}
	
	public static String imei() {
		return mIMEI;
	}
	
	public static int screenWidth() {
		return mScreenSize.x;
	}
	
	public static int screenHeight() {
		return mScreenSize.y;
	}
	
	/**
	 * Once a call has succeeded, later calls return true at once and ignore their context. A null
	 * context returns false and leaves everything unset, so a later call can still succeed.
	 */
	public static boolean init(Context context) {
		if (isInit) {
			return true;
		}
		if (context == null) {
			return false;
		}
		mContext = context;
		// Pixel size is read once here, so it reflects the display at init time and does not
		// follow later rotation.
		mScreenSize = new Point (
				mContext.getResources().getDisplayMetrics().widthPixels,
				mContext.getResources().getDisplayMetrics().heightPixels);
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		mIMEI = telephonyManager.getDeviceId();
		mAPILevel = android.os.Build.VERSION.SDK_INT;
		isInit = true;
		return true;
	}

	public static int sdk() {
		return mAPILevel;
	}
}
