/*
 * Extracts every entry of a zip archive into a target folder, refuses entries whose resolved path
 * falls outside it, and optionally deletes the archive afterwards. An optional observer first gets
 * the entry count. For each file entry it then gets the name before writing and the number still
 * left after writing. Failures on single entries are logged and skipped, and only an archive that
 * cannot be opened makes the result false.
 */
package com.youdao.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
	public interface UnzipObserver {
		public void unzipFilesNum(int i);
		public void unzipFile(String name);
		public void unzipFileDone(int filesLeft);
	};
	
	public static boolean unzipFile(String zipfilename, String todir, boolean deleteZipFile, UnzipObserver observer) {
		ZipFile zipFile;
		try {
			zipFile = new ZipFile(zipfilename);
		} catch (IOException e) {
			YLog.exception(e, "cannot open file " + zipfilename, 0);
			return false;
		}
		// cnt counts directory entries too, so entries - cnt is the number not yet handled, e.g. 5
		// entries with 1 folder and 2 files done leaves 2.
		int cnt = 0, entries = zipFile.size();
		long start = System.currentTimeMillis();
		YLog.v(String.format("zip files num: %d", entries));
		if (observer != null) {
			observer.unzipFilesNum(entries);
		}
		Enumeration zipEnumeration = zipFile.entries();
		ZipEntry zipEntry;
		String toPath = Utils.formatPath(todir);
		int readLen = 0;
		byte[] buf = new byte[1024];
		YLog.d("unzip '" + zipfilename + "' begin");
		while (zipEnumeration.hasMoreElements()) {
			zipEntry = (ZipEntry)zipEnumeration.nextElement();
			if (zipEntry.isDirectory()) {
				YLog.v("[zip file]Directory: " + zipEntry.getName());
				File file = entryFile(toPath, zipEntry.getName());
				if (file == null) {
					YLog.e("entry outside target folder: " + zipEntry.getName());
				}
				else if (!file.mkdirs()) {
					YLog.e("cannot create folder: " + file.getAbsolutePath());
				}
				else {
					YLog.v("create folder...done");
				}
				cnt++;
			}
			else {
				YLog.v("[zip file]File: " + zipEntry.getName());
				if (observer != null) {
					observer.unzipFile(zipEntry.getName());
				}
				File outFile = entryFile(toPath, zipEntry.getName());
				if (outFile == null) {
					YLog.e("entry outside target folder: " + zipEntry.getName());
					continue;
				}
				try {
					// The parent folder is not created here, so a file entry whose folder has not
					// appeared earlier fails with FileNotFoundException, which is logged.
					BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outFile));
					BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
					while ((readLen = is.read(buf, 0, 1024)) != -1) {
						os.write(buf, 0, readLen);
					}
					is.close();
					os.close();
					++cnt;
					YLog.v(String.format("unzip file...done. %d left", entries - cnt));
					if (observer != null) {
						observer.unzipFileDone(entries - cnt);
					}
				}
				catch (FileNotFoundException e) {
					YLog.exception(e, zipEntry.getName() + " not found", 0);
				}
				catch (IOException e) {
					YLog.exception(e, "can not read zip file " + zipEntry.getName(), 0);
				}
			}
		}
		try {
			zipFile.close();
		} catch (IOException e) {
			YLog.exception(e, "cannot close file " + zipfilename, 0);
		}
		YLog.d(String.format("unzip...done.(use %d ms)", System.currentTimeMillis()-start));
		return finishUnzip(zipfilename, deleteZipFile);
	};

	/**
	 * Canonicalizes both paths so .. and links are resolved before the check. The appended
	 * separator keeps /data/out2 from passing as inside /data/out, and toPath /data/out/ with name
	 * ../x resolves to /data/x and gives null.
	 */
	private static File entryFile(String toPath, String name) {
		try {
			File base = new File(toPath != null ? toPath : "").getCanonicalFile();
			File file = new File(toPath + name).getCanonicalFile();
			String basePath = base.getPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			if (file.equals(base) || file.getPath().startsWith(basePath)) {
				return file;
			}
		} catch (IOException e) {
			YLog.exception(e, "cannot resolve entry " + name, 0);
		}
		return null;
	}

	/**
	 * Always returns true, and a failed deletion is only logged.
	 */
	private static boolean finishUnzip(String zipfilename, boolean deleteZipFile) {
		if (deleteZipFile) {
			File file = new File(zipfilename);
			boolean success = file.delete();
			if (success) {
				YLog.v("delete zip file: " + zipfilename);
			}
			else {
				YLog.e("cannot delete zip file: " + zipfilename);
			}
		}
		return true;
	};
}
