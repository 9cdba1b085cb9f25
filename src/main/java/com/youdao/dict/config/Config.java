/*
 * Holds app-wide feature switches as mutable static fields that callers read directly, plus a few
 * accessors, one of which checks the filesystem for OCR libraries.
 */
package com.youdao.dict.config;

import java.io.File;

public class Config {

	public static boolean isUpdateOn = true;
	public static boolean isNeedQuickDict = true;
	public static boolean enableClipboardWatcher = true;
	public static boolean isEnableInviteFriend = true;
	public static boolean isNeedShowWebUseNotify = false;
	public static boolean isShowMotoDisclaimer = false;
	public static boolean isNeedShowHelp = false;
	private static boolean isMoto;

	public static boolean isMoto() {
		return false;
	}

	public static boolean isAutoVendor = false;
	public static boolean needShowRegisterLink = false;
	public static boolean needAdjustSystemVolume = false;
	public static boolean needQuickDictClickBlankToLeave = true;
	public static boolean isUpdateIndex = true;
	public static boolean needShowQuitTip = false;

	public static boolean needShowQuitTip() {
		return needShowQuitTip;
	}

	public static boolean isAutoUpdateOn = true;

	public static boolean needShowReleaseNote = true;
	public static boolean disableWebViewLongClick;

	private static boolean isAutoOCRPath = true;

	/**
	 * Returns false when all three OCR libraries exist under /system/lib/, otherwise the
	 * isAutoOCRPath flag, which starts true.
	 */
	public static boolean isAutoOCRPath() {
		if (Config.checkLibDir("/system/lib/")) {
			return false;
		}
		return isAutoOCRPath;
	}

	/**
	 * True only if liblept.so, libtess.so and libtesseng.so all exist; the names are appended
	 * directly, so path must end with a separator.
	 */
	private static boolean checkLibDir(String path) {
		if (!new File(path + "liblept.so").exists()
				|| !new File(path + "libtess.so").exists()
				|| !new File(path + "libtesseng.so").exists()) {
			return false;
		}
		return true;

	}
}
