/*
 * Downloads one offline dictionary file on its own thread, appending the HTTP response body to a
 * temp file and resuming with a Range header when earlier bytes exist. run drives downloadFile,
 * which records the job in the offline dictionary provider and streams the body. It then calls
 * updateDateBaseRecord to mark the row finished, partial or deleted and, on an MD5 match, moves
 * the temp file into the offline folder. Other threads steer the read loop only through the
 * isInterupted and isDelete flags. Results reach the Handler as Messages whose what code is 1 to
 * 4, 7 or 8.
 */
package com.youdao.dict.offlinedict;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.HttpClientUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.parser.OnlineDictXmlHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DownloadOfflineDictThread extends Thread {

	/**
	 * Takes the application context from DictApplication rather than from the caller, and builds
	 * the APN setting applied to each HttpClient this thread creates.
	 */
	public DownloadOfflineDictThread(DownloadManager.DownloadMessage msg, Handler handler) {
		super();
		
		this.msg = msg;
		this.handler = handler;
		this.apnSetting = new HttpClientUtils.HttpApnSetting(DictApplication.getInstance().getApplicationContext());
		mainContext = DictApplication.getInstance().getApplicationContext();
	}

	private static final String TAG = "DownloadOfflineDictThread";
	
	/**
	 * Partial downloads live here as the dictionary file name plus a .temp suffix until the MD5
	 * check passes.
	 */
	public static final String DOWN_LOAD_PATH =
		DictSetting.ROOT_DIR + "downloadTemp/";
	/**
	 * Verified files are renamed into this folder, and the database path column points here from
	 * the moment the row is inserted.
	 */
	public static final String OFFLINE_DICT_PATH =
		DictSetting.ROOT_DIR + "offlinedict/";

	/**
	 * Used as the first argument of DictSetting.DOWN_LOAD_URL_FORMAT: begin for a fresh download,
	 * resume when a temp file or partial record exists, and finish for the notice sent after
	 * completion.
	 */
	public static final String DOWN_FLAG_BEGIN = "begin";
	public static final String DOWN_FLAG_RESUME = "resume";
	public static final String DOWN_FLAG_FINISH = "finish";
	
	/**
	 * Set true by the finish path; sendPauseMessage, sendTaskDeleteMessage and setTask reset it.
	 */
	private boolean isFinished = false;
	
	/**
	 * Polled by the read loop before each write, so once true the loop stops at the next chunk.
	 */
	private boolean isInterupted = false;

	private InputStream in;

	private OutputStream out;

	private DownloadManager.DownloadMessage msg;
	
	private Context mainContext;
	
	private HttpClientUtils.HttpApnSetting apnSetting;
	
	/**
	 * After an interrupted loop, chooses between keeping the partial file and removing the record
	 * and temp file.
	 */
	private boolean isDelete = false;
	
	private Handler handler;
	
	/**
	 * True while run is executing; deleteDownload uses it to decide whether to clean up itself or
	 * leave that to the loop.
	 */
	private boolean isRunning = false;
	
	public static final int TIME_OUT = 30 * 1000;
	
	/**
	 * Three-state cache for isDownloadComplete, needed because the temp file is renamed away after
	 * a successful check and the finish message asks for the result afterwards.
	 */
	private int MD5_NOT_CACULATE = 0;
    private int MD5_EQUAL = 1;
    private int MD5_NOT_EQUAL = 2;
    private int iMD5Equal = MD5_NOT_CACULATE;

	/**
	 * Only raises the flag; the running loop notices it between 1024-byte chunks and downloadFile
	 * saves the row as partial, because isDelete is still false.
	 */
	public void cancleDownload() {
		Log.d(TAG, "pause download called");
		isInterupted = true;
	}
	
	public void deleteDownload() {
		
		Log.d(TAG, "deleteDownload called!");
		// With no loop running to notice the flags, the cleanup and the delete message happen
		// here; a running job reaches the same result through the isDelete branch after its loop.
		if (!isRunning) {
			Log.d(TAG, "the jos is not running, just delete the record!");
			OnlineDictXmlHandler.YDOnlineDictEntity item = this.msg.getDownDetialItem();
			// The temp file is removed only when its name resolves inside the download folder.
			if (isInsideFolder(DOWN_LOAD_PATH, item.file + ".temp")) {
				File file = new File(DOWN_LOAD_PATH + item.file + ".temp");
				file.delete();
			}
			
			DictOfflineDictProvider.getInstance().delete(
					OfflineDict.Dict.CONTENT_URI, OfflineDict.Dict.DICT_ID+"=?", new String[]{String.valueOf(item.id)});
			
			sendTaskDeleteMessage();
		}
		
		Log.d(TAG, "the downloader will quit");
		// Set in both cases; for a running job these flags end the loop and route it to the delete
		// branch.
		isInterupted = true;
		isDelete = true;
		
	}
	
	/**
	 * Message code 8, sent by run after an IOException that is not a socket error.
	 */
	private void NotifyIOException() {
		handler.sendEmptyMessage(8);
	}

	/**
	 * Compares canonical paths to reject names that escape the folder. Example: folder
	 * /r/downloadTemp/ and name ../x.temp give target /r/x.temp, which lacks the prefix
	 * /r/downloadTemp/ and so returns false. The separator is appended so a sibling such as
	 * /r/downloadTempOld/x fails too; a null name or an IOException also returns false.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		if (name == null) {
			return false;
		}
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder + name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void downloadFile() throws Exception {
		if (!DictApplication.checkOfflineDictDownDir()) {
			throw new IOException("offline dict download encount IOException");
		}
		
		OnlineDictXmlHandler.YDOnlineDictEntity item = this.msg.getDownDetialItem();
		// Both names are checked because item.file comes with the task and is joined onto both
		// folders.
		if (!isInsideFolder(DOWN_LOAD_PATH, item.file + ".temp")
				|| !isInsideFolder(OFFLINE_DICT_PATH, item.file)) {
			throw new IOException("offline dict file name is invalid");
		}
		// Creates a partial-status row if none exists for this dictionary id, so the later status
		// updates have a row to change.
		insertRecordIntoDatabase();
		
		String name = item.file;
		String fileUrl = null;
		long totalFileLength = item.size;
		// begin is sent only for a dictionary with status none and no non-empty temp file; every
		// other case asks the server to resume.
		if (item.down_status == OfflineDict.Dict.DICT_STATUS_NONE &&
				!isTmpFileExist()) {
			fileUrl = String.format(DictSetting.DOWN_LOAD_URL_FORMAT,
					DownloadOfflineDictThread.DOWN_FLAG_BEGIN,
					name);
		} else {
			fileUrl = String.format(DictSetting.DOWN_LOAD_URL_FORMAT,
					DownloadOfflineDictThread.DOWN_FLAG_RESUME,
					name);
		}
		HttpPost post = new HttpPost(fileUrl
				+ DictApplication.getInstance().getCommonUrlInfo());
		// resume from the end of the partially downloaded temp file
		if (item.down_status == OfflineDict.Dict.DICT_STATUS_PARTIAL ||
				isTmpFileExist()) {
			// The offset is the temp file length, e.g. 5000 bytes on disk gives bytes=5000-, and
			// the append-mode stream below continues after those bytes.
			post.addHeader("Range", "bytes=" + getFileLength() + "-");
			Log.d(TAG, "Range : " + "bytes=" + getFileLength() + "-");
		}
		
		BasicHttpParams httpParam = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParam, TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParam, TIME_OUT);
		HttpClient client = new DefaultHttpClient(httpParam);
		this.apnSetting.setApn(client);
		HttpResponse responce = client.execute(post);
			in = responce.getEntity().getContent();
			// report progress roughly every 1% of the whole file
			long needNotifyWrite = totalFileLength / 100;
			// Bytes written since the last progress message; with a size under 100 the threshold
			// is 0, so every chunk sends one.
			long currentWrite = 0;
			long ContentLength = responce.getEntity().getContentLength();
			// Append mode keeps the bytes already on disk, which the Range offset assumes.
			out = new FileOutputStream(DOWN_LOAD_PATH + name + ".temp", true);
			byte[] b = new byte[1024];
		
            int itime = in.read(b);
            Log.d(TAG, "totalFileLength = " + totalFileLength +
            		" ContentLength = " + ContentLength);
            try {
                // Ends at end of stream, when read returns -1, or on interruption.
                while (itime > 0) {
                	if (isInterupted)
						break;
                	
	                out.write(b, 0, itime);
	
	                currentWrite += itime;
	                if (currentWrite >= needNotifyWrite) {
	                	
						sendProgresssMessage(msg.getIndex());
						currentWrite = 0;
	                }
	                // Yields after each chunk so other threads get scheduled during a long
	                // download.
	                yield();
	                itime = in.read(b);
                }
            } catch (IOException e) {
            	// Any read or write failure, socket timeouts included, becomes a plain
            	// IOException, which run handles through its IO branch.
            	throw new IOException("offline dict download encount IOException");
            } finally  {
            	// Closed on every path so the lengths read by isPartialfile and
            	// updateDateBaseRecord include all written bytes.
            	out.flush();
				out.close();
            }

            if (!isInterupted)
            	in.close();
            else
            	in = null;
            Log.d(TAG, "end file operation");
            Log.d(TAG, "isInterupted = " + isInterupted + " isPartialfile = "
            		+ isPartialfile() + " isDelete = " + isDelete);
            
			// Finishes when the loop reached end of stream, or when it was interrupted after the
			// temp file already reached item.size. For example, a cancel that arrives after the
			// last chunk of a 2,000,000-byte file still counts as finished. The MD5 check inside
			// updateDateBaseRecord then decides whether the file is kept.
			if (!isInterupted || !isPartialfile()) {
				isFinished = true;
				updateDateBaseRecord(OfflineDict.Dict.DICT_STATUS_FINISH);
				sendFinishMessage();
			} else {
				if (!isDelete) {
					Log.d(TAG, "the down load job was cancled!");
					updateDateBaseRecord(OfflineDict.Dict.DICT_STATUS_PARTIAL);
					sendPauseMessage();
				} else {
					Log.d(TAG, "the down load job was deleted!");
					updateDateBaseRecord(OfflineDict.Dict.DICT_STATUS_NONE);
					sendTaskDeleteMessage();
				}
				// Lets run see the job end; since isInterupted is true, run sends no second pause,
				// and since this is not an IOException it makes no further record change.
				throw new Exception("the down load job was cancled!");
			}
	}

	/**
	 * Returns 0 when the temp file is absent, as File.length does for missing files.
	 */
	private long downloadPosition() {
		OnlineDictXmlHandler.YDOnlineDictEntity item = this.msg.getDownDetialItem();
		File file = new File(DOWN_LOAD_PATH + item.file + ".temp");
		return file.length();
	}

	private long getFileLength() {
		OnlineDictXmlHandler.YDOnlineDictEntity item = this.msg.getDownDetialItem();
		long fileLength = 0;
		File file = new File(DOWN_LOAD_PATH + item.file + ".temp");
		if (file.exists()) {
			fileLength = file.length();
		}
		return fileLength;
	}

	/**
	 * An empty temp file counts as absent, so a zero-byte leftover still starts with the begin
	 * flag.
	 */
	private boolean isTmpFileExist() {
		OnlineDictXmlHandler.YDOnlineDictEntity item = this.msg.getDownDetialItem();
		File file = new File(DOWN_LOAD_PATH + item.file + ".temp");
		if (file.exists() && (file.length() > 0)) {
			return true;
		} else {
			return false;
		}
	}

	private void insertRecordIntoDatabase() {
		OnlineDictXmlHandler.YDOnlineDictEntity item = this.msg.getDownDetialItem();
		if (DownloadOfflineDictThread.this.isDictRecordExist(item.id)) {
			Log.d(TAG, "record already exist!");
			return;
		} else {
			Log.d(TAG, "begin insert data into database");
			ContentValues values = new ContentValues();
			values.put(OfflineDict.Dict.DICT_ID, item.id);
			values.put(OfflineDict.Dict.DICT_NAME, item.name);
			values.put(OfflineDict.Dict.DICT_TYPE, item.type);
			values.put(OfflineDict.Dict.DICT_FILE, item.file);
			values.put(OfflineDict.Dict.DICT_SIZE, item.size);
			values.put(OfflineDict.Dict.DICT_NUM, item.num);
			values.put(OfflineDict.Dict.DICT_PATH,
					OFFLINE_DICT_PATH + item.file);
			values.put(OfflineDict.Dict.DICT_MD5, item.md5);
			values.put(OfflineDict.Dict.DICT_DOWNLOAD_STATUS,
					OfflineDict.Dict.DICT_STATUS_PARTIAL);
			// Position starts at 0; updateDateBaseRecord later stores the temp file length here.
			values.put(OfflineDict.Dict.DICT_DOWNLOAD_POSITION, 0);
			values.put(OfflineDict.Dict.DICT_IS_USED, OfflineDict.Dict.DICT_USAGE_UNUSED);
			try {
				DictOfflineDictProvider.getInstance().insert(
						OfflineDict.Dict.CONTENT_URI, values);
			} catch (SQLException e) {
				// A failed insert is only logged; updateDateBaseRecord then finds no row and
				// returns early.
				Log.d(TAG, "insert failed : " + e.toString());
			}
		}
	}

	private boolean isDictRecordExist(int id) {
		Cursor c = DictOfflineDictProvider.getInstance().query(
				OfflineDict.Dict.CONTENT_URI,
				null, OfflineDict.Dict.DICT_ID + "=?",
				new String[] { String.valueOf(id) }, null);

		// A null cursor counts as no record.
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
			return false;
		}

		if (c != null)
			c.close();
		return true;
	}

	private void updateDateBaseRecord(int downloadStatus) {
		OnlineDictXmlHandler.YDOnlineDictEntity item = this.msg.getDownDetialItem();
		// Taken before any delete or rename, so the stored position is the temp length at this
		// moment.
		long downLoadPosition = 0;
		File file = new File(DOWN_LOAD_PATH + item.file + ".temp");
		if (file.exists()) {
			downLoadPosition = file.length();
		}

		Cursor c = DictOfflineDictProvider.getInstance().query(
				OfflineDict.Dict.CONTENT_URI, null,
				OfflineDict.Dict.DICT_ID + "=?",
				new String[] { String.valueOf(item.id) }, null);
		// Without a row nothing changes, not even the rename of a finished file.
		if (c == null || c.getCount() == 0) {
			if (c != null)
				c.close();
			return;
		}

		c.moveToFirst();
		// Column 0 is read as the row id and used as the key of the update below.
		int rowId = c.getInt(0);
		ContentValues toUpdate = new ContentValues();
		// The whole row is copied so the update writes back every column, with status and position
		// replaced.
		DatabaseUtils.cursorRowToContentValues(c, toUpdate);
		toUpdate.put(OfflineDict.Dict.DICT_DOWNLOAD_STATUS, downloadStatus);
		toUpdate.put(OfflineDict.Dict.DICT_DOWNLOAD_POSITION, downLoadPosition);
		if (downloadStatus == OfflineDict.Dict.DICT_STATUS_FINISH) {
			toUpdate.put(OfflineDict.Dict.DICT_IS_USED,
					OfflineDict.Dict.DICT_USAGE_USED);
		}
		c.close();
		// Status none deletes the row instead of updating it, and the temp file is removed further
		// down.
		if (downloadStatus == OfflineDict.Dict.DICT_STATUS_NONE) {
			if (DictOfflineDictProvider.getInstance().delete(
					OfflineDict.Dict.CONTENT_URI,
					OfflineDict.Dict.DICT_ID + "=?",
					new String[] { String.valueOf(item.id) }) == 1) {
				Log.d(TAG, "delete job " + this.msg.toString() + " sucessed!");
			} else {
				Log.d(TAG, "delete job " + this.msg.toString() + " failed!");
			}
		} else {

			DictOfflineDictProvider.getInstance().update(
					OfflineDict.Dict.CONTENT_URI, toUpdate,
					OfflineDict.Dict._ID + "=?",
					new String[] { String.valueOf(rowId) });
		}
		if (downloadStatus == OfflineDict.Dict.DICT_STATUS_FINISH) {
			// This is where the MD5 is first computed; the cached result is later read by
			// sendFinishMessage, after the rename.
			if (!isDownloadComplete()) {
				// checksum mismatch: discard the temp file and the record
				file = new File(DOWN_LOAD_PATH + item.file + ".temp");
				if (file.exists()) {
					file.delete();
				}
				DictOfflineDictProvider.getInstance().delete(
						OfflineDict.Dict.CONTENT_URI,
						OfflineDict.Dict.DICT_ID + "=?",
						new String[] { String.valueOf(item.id) });
			} else {
				String pathStr = OFFLINE_DICT_PATH + item.file;
				File offlineFile = new File(pathStr);
				// Any older copy of the same dictionary is removed first so the renamed file takes
				// its place.
				if (offlineFile.exists()) {
					offlineFile.delete();
				}
				if (file.renameTo(new File(OFFLINE_DICT_PATH + item.file))) {
					Log
							.d(
									TAG,
									"download finished! rename and mv the file completed, the file is "
											+ file.getAbsolutePath());
				}
			}
		} else if (downloadStatus == OfflineDict.Dict.DICT_STATUS_NONE) {
			file.delete();
		}
	}

	private void sendProgresssMessage(int index) {
		OnlineDictXmlHandler.YDOnlineDictEntity item = this.msg.getDownDetialItem();
		// Percent from the temp length, rounded: 1,234,567 of 2,000,000 bytes gives 61.73 + 0.5,
		// truncated to 62. Values above 100 are clamped.
		float f = (float)getFileLength()/(float)item.size;
		f = f*100f + 0.5f;
		int progress = (int)f;
		if (progress > 100)
			progress = 100;
		
		DownloadManager.DownloadRetMessage retMsg = new DownloadManager.DownloadRetMessage(
				msg.getIndex(), progress, msg.getCallBack(),
				1);
		Message handMsg = new Message();
		handMsg.what =
			1;
		handMsg.obj = retMsg;
		handler.sendMessage(handMsg);
	}

	private void sendFinishMessage() {
		OnlineDictXmlHandler.YDOnlineDictEntity item = this.msg.getDownDetialItem();
		isFinished = true;
		DownloadManager.DownloadRetMessage retMsg =
			new DownloadManager.DownloadRetMessage(msg.getIndex(),
					0, msg.getCallBack(),
					2);
		// Uses the MD5 result cached in updateDateBaseRecord when that check ran, since the temp
		// file may already be renamed or deleted.
		retMsg.setSuccess(isDownloadComplete());
		
		Message handMsg = new Message();
		handMsg.what = 2;
		handMsg.obj = retMsg;
		handler.sendMessage(handMsg);

		// Tells the server the download finished after the handler message is posted; failures are
		// only logged and leave the result unchanged.
		HttpPost post = new HttpPost(String.format(DictSetting.DOWN_LOAD_URL_FORMAT,
				DownloadOfflineDictThread.DOWN_FLAG_FINISH,
				item.file) + DictApplication.getInstance().getCommonUrlInfo());

		BasicHttpParams httpParam = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParam, TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParam, TIME_OUT);
		HttpClient client = new DefaultHttpClient(httpParam);
		this.apnSetting.setApn(client);
		try {
			client.execute(post);
		} catch (ClientProtocolException e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, e.toString());
			e.printStackTrace();
		}
	}

	private void sendPauseMessage() {
		isFinished = false;
		DownloadManager.DownloadRetMessage retMsg =
			new DownloadManager.DownloadRetMessage(msg.getIndex(),
					(int) downloadPosition(), msg.getCallBack(),
					3);
		Message handMsg = new Message();
		handMsg.what = 3;
		handMsg.obj = retMsg;
		handler.sendMessage(handMsg);
	}
	
	private void sendTaskDeleteMessage() {
		isFinished = false;
		DownloadManager.DownloadRetMessage retMsg =
			new DownloadManager.DownloadRetMessage(msg.getIndex(),
					(int) downloadPosition(), msg.getCallBack(),
					4);
		Message handMsg = new Message();
		handMsg.what = 4;
		handMsg.obj = retMsg;
		handler.sendMessage(handMsg);
	}

	@Override
	public void interrupt() {
		Log.d(TAG, "the worker: " + msg.getIndex() + " is interrupted");
		super.interrupt();
	}

	@Override
	public void run() {
		// Marks the worker busy for deleteDownload and isDownloading.
		this.isRunning = true;
		try {
			downloadFile();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
			// Pause is reported only when nobody interrupted; an interrupted job already sent its
			// pause or delete message in downloadFile.
			if (isInterupted) {
				Log.d(TAG, "the worker: " + msg.getIndex() + " is quitting...");
			} else {
				sendPauseMessage();
			}
			// Socket errors are tested first because SocketException and SocketTimeoutException
			// are both IOException subclasses and would otherwise take the IO branch. A socket
			// error with a full-length temp file makes no record change.
			if ((e instanceof SocketTimeoutException)
					|| (e instanceof SocketException)) {
				if (this.isPartialfile()) {
					Log.d(TAG, "encount network error and the download unfinish!");
					updateDateBaseRecord(OfflineDict.Dict.DICT_STATUS_PARTIAL);
					notifyNetworkError();
				}
			} else if ((e instanceof IOException)
					|| (e instanceof FileNotFoundException)) {
				Log.d(TAG, "encount io error and the download unfinish!");
				updateDateBaseRecord(OfflineDict.Dict.DICT_STATUS_PARTIAL);
				NotifyIOException();
			}
			this.isRunning = false;
		}
		this.isRunning = false;
		
		super.run();
	}
	
	private void notifyNetworkError() {
		handler.sendEmptyMessage(7);
	}

	public boolean isFinished() {
		return this.isFinished;
	}

	/**
	 * Reuses this thread object for another task by swapping the message and clearing the finished
	 * and interrupt flags.
	 */
	public void setTask(DownloadManager.DownloadMessage msg) {
		this.isFinished = false;
		this.isInterupted = false;
		this.msg = msg;
	}

	public boolean isDownloading() {
		return this.isRunning;
	}
	
	/**
	 * True whenever the temp length differs from item.size, including a missing temp file for a
	 * non-empty dictionary.
	 */
	private boolean isPartialfile() {
		OnlineDictXmlHandler.YDOnlineDictEntity item = this.msg.getDownDetialItem();
		File fileTmp = new File(DOWN_LOAD_PATH + item.file + ".temp");
		
		long fileLenTmp = fileTmp.length();
		if (fileLenTmp == item.size)
			return false;
		return true;
	}
	
	// the MD5 check result is computed once and cached in iMD5Equal
	private boolean isDownloadComplete() {
		if (iMD5Equal == MD5_NOT_CACULATE) {
			OnlineDictXmlHandler.YDOnlineDictEntity item = this.msg.getDownDetialItem();
				String fileMd5 =
					Util.getFileMD5(DOWN_LOAD_PATH + item.file + ".temp");
				String formatMd5 = item.md5;
				
				Log.d(TAG, "fileMD5 = " + fileMd5 + " md5 = " + formatMd5);
				// A null MD5 counts as a mismatch, and either outcome is cached so later calls
				// return it without hashing again.
				if (fileMd5 != null && fileMd5.equals(formatMd5)) {
					iMD5Equal = MD5_EQUAL;
				} else {
					iMD5Equal = MD5_NOT_EQUAL;
					return false;
				}
		} else if (iMD5Equal == MD5_NOT_EQUAL) {
			return false;
		}
		
		return true;
	}
}
