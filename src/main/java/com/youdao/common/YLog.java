/*
 * Static logger that prefixes each message with the calling file name and line, then sends it to
 * logcat under one app tag. When file logging is switched on, it also appends the message with a
 * timestamp to rotating per-level files. Public methods filter by level through check, then pass
 * one or more lines to LOG, which opens the file once per call and writes every line. With the
 * constants as set, every level passes and only logcat output happens.
 */
package com.youdao.common;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class YLog {
	private static String mLogFilePath = null;
	private static final boolean SHOW_IN_LOGCAT = true;
	private static final boolean SHOW_IN_LOG_FILE = false;
	private static final int LOG_LEVEL = 0;

	/**
	 * Sets the folder getFile writes under, and getFile returns null while it is null.
	 */
	public static void SetLogFilePath(String  path) {
		mLogFilePath = path;
	}

	private static final boolean SHOW_LOG = true;
	private static final int LOG_LEVEL_VERBOSE = 0;
	private static final int LOG_LEVEL_DEBUG = 1;
	private static final int LOG_LEVEL_ERROR = 2;
	private static final int LOG_LEVEL_EXCEPTION = 3;

	private static final String LOG_FORMAT = "[%s(%d)]%s";
	private static final String APP_TAG = "YoudaoTranslator";
	/**
	 * Indexed by level constant, so the four entries must stay in the order LOG_LEVEL_VERBOSE
	 * through LOG_LEVEL_EXCEPTION.
	 */
	private static final String[] LOG_FILE_NAME = {"log_v", "log_d", "log_e", "exception"};
	private static final int LOG_FILE_CYCLE = 10;
	private static final int FILE_LIMIT = 200; // k
	private static final String FILE_EXTENSION = ".txt";

	/**
	 * Rejects a message when logging is off, when both outputs are off, or when its level is below
	 * LOG_LEVEL.
	 */
	private static boolean check(int level) {
		if (!SHOW_LOG) {
			return false;
		}
		if (!SHOW_IN_LOGCAT && !SHOW_IN_LOG_FILE) {
			return false;
		}
		if (LOG_LEVEL > level) {
			return false;
		}
		return true;
	}

	/**
	 * Picks the first of up to LOG_FILE_CYCLE files for the level that is missing or under
	 * FILE_LIMIT KB, e.g. log_e3.txt when log_e0 to log_e2 are full. When all ten are full, index
	 * 0 is deleted and reused, so its old content is lost. Returns null when the folder cannot be
	 * created or the file cannot be made.
	 */
	private static File getFile(int levelIndex) {
		String logFileName = YLog.mLogFilePath;
		if (logFileName == null || levelIndex < 0 || levelIndex >= LOG_FILE_NAME.length) {
			return null;
		}
		if (logFileName.charAt(logFileName.length()-1) != '/') {
			logFileName += '/';
		}
		File file = new File(logFileName);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (!file.exists()) {
			return null;
		}
		int index;
		for (index = 0; index < LOG_FILE_CYCLE; ++index) {
			File f = new File(logFileName + LOG_FILE_NAME[levelIndex]+String.format("%d", index)+FILE_EXTENSION);
			if (!f.exists() || Utils.getFileLength(f) < FILE_LIMIT*1024) {
				break;
			}
		}
		String useLogFileName;
		if (index >= LOG_FILE_CYCLE) {
			useLogFileName = logFileName + LOG_FILE_NAME[levelIndex] + "0" + FILE_EXTENSION;
			File f = new File(useLogFileName);
			f.delete();
		}
		else {
			useLogFileName = logFileName + LOG_FILE_NAME[levelIndex]+String.format("%d", index)+FILE_EXTENSION;
		}
		File f = new File(useLogFileName);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				return null;
			}
		}
		return new File(useLogFileName);
	}

	private static boolean LOG(String out, int level) {
		String[] outs = new String[1];
		outs[0] = out;
		return LOG(outs, level);
	}

	private static boolean LOG(String[] outs, int level) {
		final int len = outs.length;
		String out = null;
		StackTraceElement stackTraceElement = null;

		// first caller outside of this class
		StackTraceElement[] stackTraces = (new Throwable()).getStackTrace();
		// Skips this class's own frames so the prefix names the code that called v, d, e or
		// exception.
		for (int i = 0; i < stackTraces.length; ++i) {
			if (stackTraces[i].getClassName().endsWith("com.youdao.common.YLog")) {
				continue;
			}
			stackTraceElement = stackTraces[i];
			break;
		}

		FileOutputStream fos = null;
		if (SHOW_IN_LOG_FILE) {
			fos = null;
			try {
				File f = getFile(level);
				fos = new FileOutputStream(f, true);
			} catch (FileNotFoundException e) {
				fos = null;
			}
		}
		
		for (int i = 0; i < len; ++i) {
			out = String.format(LOG_FORMAT, stackTraceElement.getFileName(), stackTraceElement.getLineNumber(),
					outs[i]);
			if (fos != null) {
				String time = "[" + Utils.getCurrentTimeString("yyyy-MM-dd hh:mm:ss") + "]";
				String writeLog = time + out + "\n";
				try {
					fos.write(writeLog.getBytes());
				} catch (IOException e) {
				}
			}
			if (SHOW_IN_LOGCAT) {
				// ERROR goes to logcat at warning priority and EXCEPTION at error priority.
				switch (level) {
				case LOG_LEVEL_VERBOSE:
					Log.v(APP_TAG, out);
					break;
				case LOG_LEVEL_DEBUG:
					Log.d(APP_TAG, out);
					break;
				case LOG_LEVEL_ERROR:
					Log.w(APP_TAG, out);
					break;
				case LOG_LEVEL_EXCEPTION:
					Log.e(APP_TAG, out);
					break;
				default:
					Log.i(APP_TAG, out + "(unkown level)");
					break;
				}
			}
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				return true;
			}
			fos = null;
		}
		return true;
	}

	public static boolean v(String out) {
		if (!check(LOG_LEVEL_VERBOSE)) {
			return false;
		}
		LOG(out, LOG_LEVEL_VERBOSE);
		return true;
	}

	public static boolean d(String out) {
		if (!check(LOG_LEVEL_DEBUG)) {
			return false;
		}
		LOG(out, LOG_LEVEL_DEBUG);
		return true;
	}

	public static boolean e(String out) {
		if (!check(LOG_LEVEL_ERROR)) {
			return false;
		}
		LOG(out, LOG_LEVEL_ERROR);
		return true;
	}

	/**
	 * Logs the optional str, then e.toString(), then up to depth stack frames, as separate lines
	 * sharing one caller prefix.
	 */
	public static boolean exception(Exception e, String str, int depth) {
		if (!check(LOG_LEVEL_EXCEPTION)) {
			return false;
		}
		int count = 0;
		String[] outs = new String[1 + (str != null ? 1 : 0) + depth];
		if (str != null) {
			outs[count++] = str;
		}
		outs[count++] = e.toString();
		if (depth > 0) {
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			for (int i = 0; i < depth; ++i) {
				if (i >= stackTraceElements.length) {
					break;
				}
				outs[count++] = stackTraceElements[i].toString();
			}
		}
		return LOG(outs, LOG_LEVEL_EXCEPTION);
	}
}
