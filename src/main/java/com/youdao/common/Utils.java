/*
 * Stateless helpers for null-tolerant string and path checks, file copying and sizing, timestamp
 * formatting, and playing raw audio bytes through a temporary file.
 */
package com.youdao.common;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	public static final boolean textEmpty(String in) {
		return in == null || in.length() == 0;
	}

	/**
	 * Ensures a trailing slash: "" becomes "/", "a/b" becomes "a/b/", and null stays null.
	 */
	public static final String formatPath(String path) {
		if (path == null) {
			return null;
		}
		int length = path.length();
		if (length == 0) {
			return "/";
		}
		if (path.charAt(length - 1) != '/') {
			return path + "/";
		}
		return path;
	}

	public static final boolean fileExists(String filename) {
		if (filename == null) {
			return false;
		}
		File f = new File(filename);
		return f.exists();
	}

	/**
	 * Does nothing when the target already exists, so an existing file is never overwritten.
	 * Otherwise it creates parent folders, copies in 1 KB chunks and closes the caller's input
	 * stream on success, printing I/O errors instead of throwing them.
	 */
	public static final void copyFile(InputStream is, String filename) {
		File f = new File(filename);
		if (!f.exists()) {
			f.getParentFile().mkdirs();
			try {
				OutputStream os = new FileOutputStream(filename);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
				is.close();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Takes available() on a fresh stream as the size, and returns 0 when the file cannot be
	 * opened or read.
	 */
	public static final long getFileLength(File file) {
		long size = 0;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			size = fis.available();
			fis.close();
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
		return size;
	}

	public static final String getCurrentTimeString(String format) {
		String ret = null;
		if (format != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			ret = sdf.format(new Date(System.currentTimeMillis()));
		}
		return ret == null ? "" : ret;
	};

	/**
	 * Writes the bytes to a temporary .mp3 in dir, marked for deletion when the VM exits, then
	 * starts playback and returns. The player releases itself on completion.
	 */
	public static final void playBytes(File dir, byte[] data) {
		try {
			File f = File.createTempFile("voice", ".mp3", dir);
			f.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(data);
			fos.close();
			MediaPlayer player = new MediaPlayer();
			try {
				FileInputStream fis = new FileInputStream(f);
				try {
					player.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.prepare();
				player.start();
			} catch (IOException e) {
				// Releases the player on a setup failure before rethrowing, so the outer catch
				// only has to log.
				player.release();
				throw e;
			}
		} catch (IOException e) {
			YLog.exception(e, null, 0);
		}
	};
}
