/*
 * Builds a query-string fragment of device and app details to append to request URLs.
 * getCommomMessage builds it once through initializeCommonMessage and caches it. That method joins
 * the keyfrom, model, mid, imei, vendor and screen parameters, each prefixed with "&". The device
 * identifier is kept in the named SharedPreferences so it stays the same across runs.
 */
package com.youdao.dict.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.youdao.dict.backend.PushService;
import com.youdao.dict.config.Config;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.UUID;

public class UrlCommonInfoBuilder {
	private static final String OS = "android";
	private TelephonyManager telManager;

	private Context context;

	private SharedPreferences mPrefs;

	private String vendorPath;
	private String currentVersion;
	private String product;
	private String commonMessage = null;

	public UrlCommonInfoBuilder(Context context, String vendorPath,
			String currentVersion, String product, String prefsName) {
		this.context = context;
		this.vendorPath = vendorPath;
		this.currentVersion = currentVersion;
		this.product = product;
		telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		mPrefs = context.getSharedPreferences(prefsName, 0);
	}

	/**
	 * Returns the UTF-8 URL-encoded form, or an empty string if encoding throws.
	 */
	private String encode(String in) {
		String result = "";
		try {
			result = URLEncoder.encode(in, "utf-8");
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Built on first call and cached; calling initializeCommonMessage directly rebuilds the cached
	 * string.
	 */
	public String getCommomMessage() {
		if (commonMessage == null) {
			initializeCommonMessage();
		}
		return commonMessage;
	}

	public String getIMEI() {
		// Takes the stored id first, then the telephony device id, then a random UUID; a newly
		// obtained id is saved and passed to PushService, so later calls return the same value.
		String id = mPrefs.getString("deviceId", null);
		if (id == null) {
			// 先取deviceId
			id = telManager.getDeviceId();
			if (id == null) {
				// 如果没有取到，就生成一个唯一标识
				id = UUID.randomUUID().toString();
			}
			mPrefs.edit().putString("deviceId", id).commit();
			PushService.putIMEI(context, id);
		}
		return id;
	}

	public String getKeyFrom() {
		// Example: product "dict" and version "5.0" give "dict.5.0.android"; the parts are not
		// URL-encoded.
		return product + "." + currentVersion + "." + OS;
	}

	public String getMid() {
		return encode(android.os.Build.VERSION.RELEASE);
	}

	public String getModel() {
		return encode(android.os.Build.MODEL);
	}

	public String getScreenInfo() {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		return width + "x" + height;
	}

	public String getUA() {
		return OS;
	}

	public String getVendor() {
		// With a fixed vendor, the first line of the asset at vendorPath is the vendor. Separate
		// marker strings report an empty or absent first line, a missing asset and a read error.
		if (!Config.isAutoVendor) {
			try {
				AssetManager assets = context.getAssets();

				InputStream in = assets.open(vendorPath);

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));

				String vendor = reader.readLine();
				in.close();

				if (TextUtils.isEmpty(vendor)) {
					return "EMPTY_VENDOR";
				}

				return vendor.trim();

			} catch (FileNotFoundException e) {
				return "NO_SET_VENDOR";
			} catch (IOException e) {
				return "ERROR_VENDOR";
			}
		}

		// Automatic vendor is a fixed prefix plus the encoded device model.
		return "yz_" + encode(android.os.Build.MODEL);
	}

	public void initializeCommonMessage() {
		// Every parameter starts with "&", so the result is meant to follow an existing query;
		// getIMEI may write preferences the first time this runs.
		StringBuffer sb = new StringBuffer();
		sb.append("&keyfrom=").append(getKeyFrom());
		sb.append("&model=").append(getModel());
		sb.append("&mid=").append(getMid());
		sb.append("&imei=").append(getIMEI());
		sb.append("&vendor=").append(getVendor());
		sb.append("&screen=");
		sb.append(getScreenInfo());
		commonMessage = sb.toString();
	}
}
