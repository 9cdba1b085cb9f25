/*
 * Runs a background looper thread that does update checks and file downloads away from the
 * caller's thread. Callers post work through tryToUpdate, tryToUploadStatData and downloadFile.
 * Those methods wrap their arguments in YDUpdateMessage or YDDownloadMessage and send them to the
 * Handler that run() creates. Results come back through UpdateListener callbacks, which run on
 * this thread one request at a time. The thread must be started, and run() must have created the
 * handler, before work can be queued. The Context sits in a static field that all instances share
 * and that UpdateHandler reads.
 */
package com.youdao.dict.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SyncUpdator extends Thread {

	public static final String TAG = "SyncUpdator";

	/**
	 * Static, so building a second SyncUpdator replaces the context that every later UpdateHandler
	 * uses for its APN setting.
	 */
	public static Context mContext;

	public SyncUpdator(Context context) {
		mContext = context;
	}

	/**
	 * Values of Message.what dispatched in run(); UPLOAD_STAT is handled exactly like
	 * UPDATE_MESSAGE.
	 */
	protected static final int UPDATE_MESSAGE = 1;
	protected static final int DOWNLOAD_MESSAGE = 2;
	protected static final int UPLOAD_STAT = 3;

	/**
	 * Assigned inside run() on this thread and null until then; being bound to this thread's
	 * Looper, all queued requests execute here in order.
	 */
	protected Handler handler;

	/**
	 * SAX handler that tracks the current element path as slash-joined local names and captures
	 * the text of two elements chosen by full path. For example, with versionElement
	 * "update/version" the text inside <update><version>…</version></update> lands in version.
	 * Matching is exact, so a version element under another parent is ignored.
	 */
	public static class UpdateHandler extends BaseXmlHandler {
		protected static final String ELEMENT_SEPARATOR = "/";

		protected String versionElement;
		protected String downloadElement;

		protected StringBuffer path = new StringBuffer();

		public String version;
		public String downloadSource;

		public UpdateHandler(String ve, String de) {
			versionElement = ve;
			downloadElement = de;
			apnSetting = new HttpClientUtils.HttpApnSetting(mContext);
		}

		/**
		 * Example: path "a/b" plus "c" becomes "a/b/c"; no separator is added for the root, so
		 * paths never start with "/".
		 */
		protected void appendElement(String name) {
			if (path.length() > 0)
				path.append(ELEMENT_SEPARATOR);
			path.append(name);
		}

		/**
		 * Truncates at the last separator: "a/b/c" becomes "a/b", and a single-level "a" becomes
		 * empty.
		 */
		protected void removeLastElement() {
			int pos = path.lastIndexOf(ELEMENT_SEPARATOR);
			if (pos == -1)
				path.setLength(0);
			else
				path.setLength(pos);
		}

		private HttpClientUtils.HttpApnSetting apnSetting;

		/**
		 * POSTs to the URL and streams the response body into a SAX parser with this object as
		 * content handler, returning true once parsing completes. Any network or parse exception
		 * gives false. After a true result, version or downloadSource stay null if their element
		 * never appeared.
		 */
		public boolean parseUpdate(String updateURL) {

			try {
				HttpClient httpClient = new DefaultHttpClient();
				apnSetting.setApn(httpClient);

				L.d(TAG, updateURL);
				HttpPost httpRequest = new HttpPost(updateURL);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				InputStream is = httpResponse.getEntity().getContent();
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				try {
					// Turns off loading of external entities; a parser that rejects these feature
					// names throws SAXException, which is ignored so parsing still proceeds.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// parser does not support these features
				}

				xr.setContentHandler(this);
				xr.parse(new InputSource(is));
				return true;
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// Push the element name so the path includes it until the matching endElement pops it.
			appendElement(localName);
			super.startElement(uri, localName, name, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// Compared before removeLastElement, so the path still ends with the name of the
			// element being closed.
			String path_str = path.toString();
			if (path_str.equals(versionElement)) {
				version = trimBuffer(buffer);
			} else if (path_str.equals(downloadElement)) {
				downloadSource = trimBuffer(buffer);
			}

			removeLastElement();
			super.endElement(uri, localName, name);
		}
	}

	public boolean doDownloadFile(String path, String file) {
		try {
			URL site = new URL(path);
			InputStream is = site.openConnection().getInputStream();
			File tmpFile = new File(file + ".tmp");
			FileOutputStream fos = new FileOutputStream(tmpFile);
			byte[] buf = new byte[1024];
			int count = is.read(buf);
			while (count != -1) {
				fos.write(buf, 0, count);
				count = is.read(buf);
			}
			fos.flush();
			fos.close();

			if (tmpFile.renameTo(new File(file))) {
				tmpFile.delete();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Callbacks run on the SyncUpdator thread, not the caller's; checkSuccess passes back the
	 * request's isUserOption flag unchanged.
	 */
	public static interface UpdateListener {
		void checkSuccess(String version, String downloadSource,
				boolean isUserOption);

		void checkFailed();

		void downloadSuccess(String file);

		void downloadFailed();
	}

	public static class YDDownloadMessage {
		public String source, target;
		public UpdateListener listener;

		public YDDownloadMessage(String _source, String _target,
				UpdateListener _listener) {
			source = _source;
			target = _target;
			listener = _listener;
		}
	}

	public static class YDUpdateMessage {
		public String path, versionElement, downloadElement;
		public UpdateListener listener;
		public boolean isUserOption;

		public YDUpdateMessage(String _path, String _versionElement,
				String _downloadElement, UpdateListener _listener,
				boolean _isUserOption) {
			path = _path;
			versionElement = _versionElement;
			downloadElement = _downloadElement;
			listener = _listener;
			isUserOption = _isUserOption;
		}
	}

	@Override
	public void run() {
		// prepare() must come before the Handler is constructed, because the Handler binds to this
		// thread's Looper; loop() then blocks, processing messages until quit().
		Looper.prepare();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_MESSAGE: {
					YDUpdateMessage m = (YDUpdateMessage) msg.obj;
					UpdateHandler handler = new UpdateHandler(
							m.versionElement, m.downloadElement);
					// A fresh UpdateHandler per request keeps path, version and downloadSource
					// from one check out of the next.
					if (handler.parseUpdate(m.path)) {
						L.d(TAG, "checkSuceess will be called");
						m.listener.checkSuccess(handler.version,
								handler.downloadSource, m.isUserOption);
					} else {
						L.d(TAG, "checkFailed will be called");
						m.listener.checkFailed();
					}
					break;
				}
				case DOWNLOAD_MESSAGE: {
					YDDownloadMessage m = (YDDownloadMessage) msg.obj;
					// The listener gets the target path on success, the same name the caller
					// passed in.
					if (doDownloadFile(m.source, m.target))
						m.listener.downloadSuccess(m.target);
					else
						m.listener.downloadFailed();
					break;
				}
				case UPLOAD_STAT: {
					// Same check as UPDATE_MESSAGE; the listener is the one tryToUploadStatData
					// attached.
					YDUpdateMessage m = (YDUpdateMessage) msg.obj;
					UpdateHandler handler = new UpdateHandler(
							m.versionElement, m.downloadElement);
					if (handler.parseUpdate(m.path)) {
						L.d(TAG, "checkSuceess will be called");
						m.listener.checkSuccess(handler.version,
								handler.downloadSource, m.isUserOption);
					} else {
						L.d(TAG, "checkFailed will be called");
						m.listener.checkFailed();
					}
					break;
				}
				default:
					// Unknown codes fall through to the default Handler behaviour.
					super.handleMessage(msg);
					break;
				}
			}
		};

		Looper.loop();
	}

	public void tryToUpdate(String url, String ve, String de,
			UpdateListener listener, boolean isUserOption) {
		// Returns without queueing while run() has not yet created the handler, so no listener
		// callback fires for such a call.
		if (handler == null)
			return;
		Message msg = new Message();
		msg.what = UPDATE_MESSAGE;
		msg.obj = new YDUpdateMessage(url, ve, de, listener, isUserOption);
		handler.sendMessage(msg);
	}
	
	
	public void tryToUploadStatData(String url, String ve, String de) {
		Message msg = new Message();
		msg.what = UPLOAD_STAT;
		// Always pairs the request with a DictIndexUpdateListener built on this updater and
		// isUserOption false.
		msg.obj = new YDUpdateMessage(url, ve, de, new DictIndexUpdateListener(this), false);
		handler.sendMessage(msg);
	}

	public void downloadFile(String path, String file, UpdateListener l) {
		Message msg = new Message();
		msg.what = DOWNLOAD_MESSAGE;
		msg.obj = new YDDownloadMessage(path, file, l);
		handler.sendMessage(msg);
	}

	public void quit() {
		// Ends loop() so run() returns and the thread finishes; messages still queued are
		// discarded.
		handler.getLooper().quit();
	}
}
