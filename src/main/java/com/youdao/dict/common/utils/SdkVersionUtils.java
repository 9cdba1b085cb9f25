/*
 * Static checks of the device's API level, parsed from Build.VERSION.SDK, used to gate
 * version-specific behaviour and tablet detection.
 */
package com.youdao.dict.common.utils;

import android.content.Context;
import android.os.Build;

import com.youdao.dict.R;

public final class SdkVersionUtils {
	/**
	 * If the SDK string does not parse, the level is 0, so every isNewerThan check returns false
	 * and every isOlderThan check returns true.
	 */
	public static int getSdkVersion() {
		int version = 0;
		try {
			version = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
			// ignore it
		}
		return version;
	}

	public static boolean isNewerThanV3() {
		return getSdkVersion() > 3;
	}

	public static boolean isNewerThanV13() {
		return getSdkVersion() > 13;
	};
	
	public static boolean isNewerThanV14(){
		return getSdkVersion() > 14;
	}

	public static boolean isOlderThanV4() {
		return getSdkVersion() < 4;
	}

	public static boolean isOlderThanV5() {
		return getSdkVersion() < 5;
	}

	public static boolean isTablet(Context context) {
		// Needs both the resource flag and at least Honeycomb, so a level that failed to parse (0)
		// always reports not a tablet.
		return (context.getResources().getBoolean(R.bool.isTablet) && (getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB));
	}
}
