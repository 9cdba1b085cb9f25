/*
 * Plays word and sentence pronunciations from an offline voice dictionary, from a cached or
 * freshly downloaded MP3, or by streaming a URL when the file path fails. Public pronounce calls
 * post messages to a private looper thread. That thread runs the download, cache update and
 * MediaPlayer playback off the main thread. Listener callbacks for download start and errors are
 * posted back through a main-looper handler. The player, the streaming flag, the last query and
 * the cache list are shared by these paths, and cancel releases the player before each new word or
 * sentence. The constructor blocks until the worker's handler exists, and interruptPronouncer
 * restores the system volume, releases the player and quits the worker looper.
 */
package com.youdao.dict.common.pronoucer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.HttpClientUtils;
import com.youdao.dict.config.Config;
import com.youdao.dict.offlinedict.OfflineDictManager;
import com.youdao.dict.statistics.DictStatistics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 播放单词的发音.
 * <p>
 * 播放单词，实际上需要经历 <li>下载 <li>存入缓存 <li>播放.
 * <p>
 * 这三个步骤，因此实际用处的时候，需要处理网络状况不佳，或者环境播放不行导致的异常.
 */
public class WebWordPronouncer {



	/**
	 * Voice kinds used to pick the offline dictionary, the download URL and the statistics
	 * counter; INVALID_VOICE is compared against the types read from a sound path in
	 * pronounceWordForPlayer.
	 */
	public static final int INVALID_VOICE = -100;
	public static final int TTS_VOICE = 0;
	public static final int UK_VOICE = 1;
	public static final int US_A_VOICE = 2;
	public static final int US_B_VOICE = 3;

	// Token
	private static final String FILE_TOKEN = ".ydp.mp3";
	/**
	 * When caching is off, every download is written to this one file name, so each new download
	 * replaces the previous file.
	 */
	private static final String TEMP_FILE = "IamAtempFile";
	/**
	 * The worker appends these to a word for accent-specific requests; the suffix keeps cache
	 * files for different accents apart and is stripped again in getVoiceUrl to choose the base
	 * URL, e.g. "hello:uk" becomes SOUND_UK + "hello".
	 */
	private static final String UK_MARK = ":uk";
	private static final String US_A_MARK = ":us_a";
	private static final String US_B_MARK = ":us_b";



	// Media player -- used to play pronounce
	private MediaPlayer player = null;

	// Handler of handling message
	private Handler handler;

	/* 音量大小 */
	private float volume;

	// 上次下载的内容
	private String lastWord = null;

	/** Cache directory and needCache flag. */
	private File cacheDirectory;
	/**
	 * When false, cacheWords is never created and inCache and updateCache do nothing, so every
	 * pronunciation downloads again.
	 */
	private boolean needCache;

	/** current pronounce query */
	private String lastPronouceQuery;

	// APN settings
	private static HttpClientUtils.HttpApnSetting apnSetting;

	/** Cache capacity */
	private int cacheMaxNumber;

	/** Cache words */
	private LinkedList<String> cacheWords;

	/** Listener */
	private WordPronouncerListener listener;

	/**
	 * Worker thread whose looper runs every download and playback; its handler is a different
	 * object from the main-thread handler field above.
	 */
	private WordPronouncerImplement implement;

	/** 是否正在直接通过URL播放 */
	private boolean isGettingSoundViaUrl;

	// 音量相关
	private AudioManager am;
	/**
	 * Maximum level of the music stream, used by setSystemVolume to turn the float volume into a
	 * stream level.
	 */
	private int maxAudioVolume = 0;

	/**
	 * Message codes shared by both handlers: the main-thread handler acts only on
	 * START_DOWNLOAD_MESSAGE and PRONOUNCE_ERROR_MESSAGE, the worker handles the pronounce codes,
	 * and doPronounceWord passes the received code on as the type reported to onDownloadFileStart.
	 */
	private final static int START_DOWNLOAD_MESSAGE = 2;
	private final static int PRONOUNCE_FILE = 6;
	public static final int PRONOUNCE_MESSAGE = 1;
	private final static int PRONOUNCE_SENTENSE = 5;
	private final static int PRONOUNCE_ERROR_MESSAGE = 4;
	private final static int START_PRONOUNCE_OFFLINE_DICT_MESSAGE = 7;
	public static final int PRONOUNCE_UK_MESSAGE = 8;
	public static final int PRONOUNCE_US_A_MESSAGE = 9;
	public static final int PRONOUNCE_US_B_MESSAGE = 10;

	/**
	 * -1 means no system volume has been saved yet, so resumeSystemVolume leaves the stream
	 * untouched.
	 */
	private int currentAudioVolume = -1;

	private String TAG = "WebWordPronouncer";

	/**
	 * @param needCache
	 * @param cahceMaxNumber
	 * @param cacheDirPath
	 *            cache directory, relative to the root directory
	 */
	public WebWordPronouncer(boolean needCache, int cahceMaxNumber, String cacheDirPath, Context context) {
		this.needCache = needCache;
		this.cacheMaxNumber = cahceMaxNumber;
		isGettingSoundViaUrl = false;
		apnSetting = new HttpClientUtils.HttpApnSetting(context);
		player = null;
		// Create cache directory.
		cacheDirectory = new File(DictSetting.ROOT_DIR + cacheDirPath);
		volume = 1.0f;
		initializeCache();
		// The worker's handler is created in run, so the constructor waits for it; a pronounce
		// call right after construction then finds it ready.
		implement = new WordPronouncerImplement();
		implement.start();
		synchronized (implement) {
			while (implement.handler == null) {
				try {
					implement.wait();
				} catch (InterruptedException e) {
					break;
				}
			}
		}

		// Bound to the main looper so listener callbacks run on the UI thread even though
		// downloads and errors arise on the worker; messages that arrive while no listener is set
		// are dropped.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (listener == null)
					return;
				switch (msg.what) {
				case START_DOWNLOAD_MESSAGE:
					int type = msg.arg1;
					listener.onDownloadFileStart(type);
					break;
				case PRONOUNCE_ERROR_MESSAGE:
					Exception e = (Exception) msg.obj;
					listener.onPronounceError(e);
					break;
				default:
					break;
				}
			}
		};

		// Music-stream volume control comes from the application context, not from the context
		// passed in.
		am = (AudioManager) DictApplication.getInstance().
		getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		maxAudioVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Release the current player.
	 */
	private void cancel() {
		if (player != null) {
			player.release();
			player = null;
		}
		// A released stream never completes, so its flag is cleared here.
		isGettingSoundViaUrl = false;
	}

	/**
	 * Interrupt the present process of pronouncing and stop the worker thread.
	 */
	public void interruptPronouncer() {
		Log.d(TAG, "interruptPronouncer");
		// Volume is restored before release so a level raised by setSystemVolume does not outlive
		// the pronouncer.
		resumeSystemVolume();
		cancel();
		if (implement != null) {
			implement.quit();
			implement = null;
		}
	}

	/**
	 * 如果同一内容正在通过URL播放，直接返回.
	 * 
	 * @param query
	 */

	private void doPronounceSentence(String query) {
		try {
			// The request is skipped only when a URL stream is active and the query matches the
			// one being streamed; a repeated request for a cached or downloaded file plays it
			// again.
			if (!isGettingSoundViaUrl || !isTheSameQuery(query)) {

				this.lastPronouceQuery = query;

				// Releasing the old player here means speechWord builds a fresh MediaPlayer for
				// each request.
				cancel();
				Log.d(TAG, "cancel");

				/* Download when needed. */
				if (!inCache(query)) {
					// For sentences the query itself is the download URL, and the same string is
					// passed to getFileName to name the file.
					downloadSentenFile(query);
				}

				// Marks the query as most recently used, evicting the oldest cached file when the
				// list is full.
				updateCache(query);

				speechWord(query);

			} else {
				Log.d(TAG, "pronounce is under doing");
				return;
			}
		} catch (Exception e) {
			// Any failure in downloading, naming the cache file or local playback falls back to
			// streaming the sentence URL directly.
			try {
				isGettingSoundViaUrl = true;
				speechWordViaUrl(query);
			} catch (Exception e2) {
				e2.printStackTrace();
				isGettingSoundViaUrl = false;
				/* Send error. */
				Message msg = new Message();
				msg.what = PRONOUNCE_ERROR_MESSAGE;
				msg.obj = e;
				handler.sendMessage(msg);
			}
		}
	} // doPronounce()

	/**
	 * 
	 * @param query
	 * @param type
	 */
	private void doPronounceWord(String query, int type) {
		try {
			if (!isGettingSoundViaUrl || !isTheSameQuery(query)) {

				this.lastPronouceQuery = query;

				cancel();
				Log.d(TAG, "cancel");

				/* Download when needed. */
				if (!inCache(query)) {
					// The received message code, not a voice constant, travels as the type through
					// to onDownloadFileStart.
					downloadPronounceFile(query, type);
				}

				updateCache(query);

				// Plays from the path built by getFileName; with caching off, that is the shared
				// temporary file just written.
				speechWord(query);

			} else {
				Log.d(TAG, "pronounce is under doing");
				return;
			}
		} catch (Exception e) {
			try {
				// The flag is set before streaming starts. It is cleared by the completion
				// listener, by a failure here, or when cancel releases the stream.
				isGettingSoundViaUrl = true;
				// The marked query is turned into its accent-specific URL, so streaming uses the
				// same source the download would have used.
				String voiceUrl = getVoiceUrl(query);
				Log.d(TAG, "speechWordViaUrl1");
				speechWordViaUrl(voiceUrl);
				Log.d(TAG, "speechWordViaUrl2");
			} catch (Exception e2) {
				e2.printStackTrace();
				isGettingSoundViaUrl = false;
				Log.d(TAG, "isGettingSoundViaUrl is set to false in catch");
				/* 异常处理. */
				Message msg = new Message();
				msg.what = PRONOUNCE_ERROR_MESSAGE;
				msg.obj = e2;
				handler.sendMessage(msg);
			}
		}
	} // doPronounce()

	/**
	 * query for pronounceing word in the offline voice dictionary.
	 * 
	 * @return true if the word was found and an asynchronous query was started
	 */
	private boolean queryLocalPronounceDict(String word, int type) {
		// Each voice type maps to one offline dictionary id; US_B_VOICE and any other type use the
		// general voice dictionary.
		int dictid;
		boolean found = false;
		switch (type) {
		case UK_VOICE:
			dictid = OfflineDictManager.getInstance().getUKVoiceDict();
			break;
		case US_A_VOICE:
			dictid = OfflineDictManager.getInstance().getUSVoiceDict();
			break;
		default:
			dictid = OfflineDictManager.getInstance().getVoiceDict();
		}

		// An id of -1 means no such dictionary, so the word counts as not found.
		if (dictid != -1) {
			found = OfflineDictManager.getInstance().findWord(word, dictid);
		}

		if (!found) {
			return false;
		}
		OfflineDictEventHandler handler = new OfflineDictEventHandler();
		handler.voiceType = type;
		handler.word = word;
		int dictype = OfflineDictManager.getInstance().getDictType(dictid);
		String dictName = OfflineDictManager.getInstance().getDictName(dictid);
		// The result arrives later through the handler's getQueryResult, so a true return means
		// playback was started asynchronously, not that it succeeded.
		OfflineDictManager.getInstance().asyncQuerywordInVoiceDict(word, dictName, dictype, handler);
		return true;

	}

	/**
	 * Callback for one offline lookup, holding the word and voice type so that a failed offline
	 * playback can retry the same request online.
	 */
	private class OfflineDictEventHandler implements OfflineDictManager.BigDictEventHandler {
		public String word;
		public int voiceType;

		public OfflineDictEventHandler() {
		}

		@Override
		public void beforeLoadDict(int index) {
		}

		@Override
		public void endLoadDict(int index) {
		}

		@Override
		public void beforeQuery(int index) {
		}

		@Override
		public void endQuery(int index) {
		}

		@Override
		public void endDeleteDict(int index, String dictName) {
		}

		@Override
		public void getQueryResult(String query, int dictId) {
			// On success only the listener's status text is shown; on failure the request is
			// resent through pronounceWord with the original word and type, which goes to the
			// online path without trying the offline dictionary again.
			if (query == "pronounce_success") {
				SendProunceOffileVoiceMessage();
			} else if (query == "pronounce_failed") {
				// 离线发音失败时改用在线发音
				pronounceWord(word, voiceType);
				return;
			}

		}

		/**
		 * UK and US_A produce a status string resource; other voice types show nothing.
		 */
		private void SendProunceOffileVoiceMessage() {
			switch (voiceType) {
			case UK_VOICE:
				getListener().onPronounceOfflineDictFile(R.string.loading_local_speech_uk);
				break;
			case US_A_VOICE:
				getListener().onPronounceOfflineDictFile(R.string.loading_local_speech_us);
			default:
				break;
			}

		}

	}

	/**
	 * 从本地文件读取转换为语音<br/>
	 * Class and speech {@code file}.
	 * 
	 * @param file
	 */
	private void speechwordFromLocalFile(String file) {
		// Any current playback is released first, so the player is always new here; errors are
		// only logged and nothing is sent to the listener.
		cancel();
		if (player == null) {
			player = new MediaPlayer();
		}

		try {
			if (Config.needAdjustSystemVolume) {
				player.setVolume(1, 1);
			} else {
				player.setVolume(volume, volume);
			}
			player.setDataSource(file);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * Get voice.
	 * 
	 * @param query
	 * @throws IOException
	 */
	private void downloadPronounceFile(String query, int UKorUS) throws IOException {

		// not download the same one
		if (lastWord != null && lastWord.equals(query)) {
			return;
		}
		// Cleared before downloading so that, if the transfer fails, the next request for the same
		// word downloads again instead of trusting a partial file.
		lastWord = null;

		// Notifies the listener through the main thread before the network work starts; arg1
		// carries the caller's type.
		Message msg = handler.obtainMessage();
		msg.what = START_DOWNLOAD_MESSAGE;
		msg.arg1 = UKorUS;
		handler.sendMessage(msg);
		String voiceUrl = getVoiceUrl(query);

		HttpClient client = new DefaultHttpClient();
		HttpPost request = new HttpPost(voiceUrl);
		// The APN setting built in the constructor configures the client's connection before the
		// request is sent.
		apnSetting.setApn(client);
		HttpResponse response = client.execute(request);
		InputStream in = response.getEntity().getContent();
		OutputStream out = new FileOutputStream(getFileName(query));

		byte[] buffer = new byte[1024];
		int read;
		// Copies the response in 1 KB blocks until the stream reports end of data.
		while ((read = in.read(buffer)) >= 0) {
			out.write(buffer, 0, read);
		}
		in.close();
		out.flush();
		out.close();
		// Set only after the file is fully written, so a repeat of this query skips the network.
		lastWord = query;
	}

	/**
	 * Get voice.
	 * 
	 * @param query
	 * @throws IOException
	 */
	private void downloadSentenFile(String query) throws IOException {

		// not download the same one
		if (lastWord != null && lastWord.equals(query)) {
			return;
		}
		lastWord = null;

		// Unlike the word download, no type is attached, so arg1 reaches the listener as 0.
		handler.sendEmptyMessage(START_DOWNLOAD_MESSAGE);

		HttpClient client = new DefaultHttpClient();
		// The query is used unchanged as the URL.
		HttpPost request = new HttpPost(query);
		apnSetting.setApn(client);
		HttpResponse response = client.execute(request);
		InputStream in = response.getEntity().getContent();
		OutputStream out = new FileOutputStream(getFileName(query));

		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) >= 0) {
			out.write(buffer, 0, read);
		}
		in.close();
		out.flush();
		out.close();
		lastWord = query;
	}

	/**
	 * Get the file name of temporary, or persistent file.
	 * 
	 * @param query
	 * @return
	 */
	private String getFileName(String query) {
		// Example: with caching on and the query "hello:uk", the path is the cache directory plus
		// "/hello:uk.ydp.mp3".
		StringBuffer buffer = new StringBuffer();
		buffer.append(cacheDirectory.getAbsolutePath());
		buffer.append("/");
		if (!needCache) {
			buffer.append(TEMP_FILE);// 当需要下载的文件不需要保存时，是临时文件
		} else {
			buffer.append(query);
		}
		buffer.append(FILE_TOKEN);
		String fileName = buffer.toString();
		// Queries that resolve outside the cache directory, such as ones containing "../", are
		// rejected with IllegalArgumentException, which the pronounce methods catch and answer by
		// streaming instead.
		if (needCache && !isInCacheDirectory(fileName)) {
			throw new IllegalArgumentException("Invalid cache file name: " + query);
		}
		return fileName;
	}

	/**
	 * Whether {@code path} resolves to a location inside the cache directory.
	 */
	private boolean isInCacheDirectory(String path) {
		try {
			// The separator is appended so that a sibling directory whose name merely starts with
			// the cache directory name does not pass the prefix test.
			String base = cacheDirectory.getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside the cache.
			return false;
		}
	}

	private boolean inCache(String query) {
		// Without caching, nothing is ever reported as cached.
		if (needCache && cacheWords.contains(query)) {
			return true;
		}
		return false;
	}

	/**
	 * 是否与上次查询相同, null 视为相同.
	 */
	private boolean isTheSameQuery(String query) {
		// A null query is treated as a repeat, so it is ignored while a stream plays.
		if (query == null) {
			return true;
		}
		String last = this.lastPronouceQuery;
		return query.equals(last);
	}

	/**
	 * Get the wordpronouncer listener.
	 * 
	 * @return
	 */
	public WordPronouncerListener getListener() {
		return listener;
	}

	/**
	 * Create the cache directory and load the list of cached words.
	 */
	public void initializeCache() {
		// create cache directory
		try {
			cacheDirectory.mkdirs();
		} catch (SecurityException e) {
			return;
		}
		// check cache
		if (needCache) {
			// The list is rebuilt from files ending in FILE_TOKEN, with the suffix stripped to
			// recover each query; the order follows listFiles rather than past use, so eviction
			// after a restart may not drop the least recently used file.
			cacheWords = new LinkedList<String>();
			if (cacheDirectory.exists()) {
				File[] files = cacheDirectory.listFiles();
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					String name = file.getName();
					if (file.exists() && name.endsWith(FILE_TOKEN)) {
						cacheWords.add(name.substring(0, name.length() - FILE_TOKEN.length()));
					}
				}
			}
		}
	}

	public void pronounceWord(String word) {
		// Example: "Hello&type=1" becomes "hello&type=1", the index is 5, the type is parsed from
		// the last character as 1 and the word becomes "hello"; only a single-digit type fits this
		// parse.
		word = word.toLowerCase();
		int type = -1;
		int index = word.indexOf("&type=");
		if (index != -1) {
			type = Integer.parseInt(word.substring(word.length() - 1));
			word = word.substring(0, index);
		}

		// Without a type the offline dictionary is skipped and the general voice URL is used; with
		// a type the offline dictionary is tried first, and the online path is used only when the
		// word is not found there.
		if (type == -1) {
			pronounceWord(word, type);
		} else {
			if (!queryLocalPronounceDict(word, type)) {
				pronounceWord(word, type);
			}
		}

	}

	public void pronounceWord(String word, int type) {
		// Each branch counts the request in the statistics and posts it to the worker; US_A and
		// US_B share one counter, and types without their own case, including -1, use plain
		// speech.
		switch (type) {
		case UK_VOICE:
			implement.pronounceWordUK(word);
			DictStatistics.getInstance().increase(63);
			break;
		case US_A_VOICE:
			implement.pronounceWordUS_A(word);
			DictStatistics.getInstance().increase(64);
			break;
		case US_B_VOICE:
			implement.pronounceWordUS_B(word);
			DictStatistics.getInstance().increase(64);
			break;
		default:
			DictStatistics.getInstance().increase(65);
			implement.pronounceWord(word);
			break;
		}
	}

	/**
	 * Pronounce a sentence.
	 * 
	 * @param query
	 */

	public void pronounceSentence(String query) {
		implement.pronounceSentence(query);
	}

	public void pronounceFile(String file) {
		implement.pronounceFile(file);
	}

	/**
	 * Looper thread owning the worker handler; its public methods only post messages, so the
	 * actual work runs in order on this thread.
	 */
	private class WordPronouncerImplement extends Thread {
		private Handler handler;

		public void pronounceWord(String query) {
			Message msg = new Message();
			msg.obj = query;
			msg.what = PRONOUNCE_MESSAGE;
			handler.sendMessage(msg);
		}
		
		public void pronounceSentence(String query) {
			Message msg = new Message();
			msg.obj = query;
			msg.what = PRONOUNCE_SENTENSE;
			handler.sendMessage(msg);
		}

		public void pronounceFile(String file) {
			Message msg = new Message();
			msg.obj = file;
			msg.what = PRONOUNCE_FILE;
			handler.sendMessage(msg);
		}

		public void pronounceWordUK(String query) {
			Message msg = new Message();
			msg.obj = query;
			msg.what = PRONOUNCE_UK_MESSAGE;
			handler.sendMessage(msg);
		}

		public void pronounceWordUS_A(String query) {
			Message msg = new Message();
			msg.obj = query;
			msg.what = PRONOUNCE_US_A_MESSAGE;
			handler.sendMessage(msg);
		}

		public void pronounceWordUS_B(String query) {
			Message msg = new Message();
			msg.obj = query;
			msg.what = PRONOUNCE_US_B_MESSAGE;
			handler.sendMessage(msg);
		}

		public void quit() {
			handler.getLooper().quit();

		}

		public WordPronouncerImplement() {
		}

		@Override
		public void run() {
			// Looper.prepare must come before the Handler is created so that the handler binds to
			// this thread.
			Looper.prepare();
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == PRONOUNCE_MESSAGE) {
						String query = msg.obj.toString();
						doPronounceWord(query, msg.what);
					} else if (msg.what == PRONOUNCE_SENTENSE) {
						String query = msg.obj.toString();
						doPronounceSentence(query);
					} else if (msg.what == PRONOUNCE_FILE) {
						String file = msg.obj.toString();
						speechwordFromLocalFile(file);
					} else if (msg.what == PRONOUNCE_UK_MESSAGE) {
						// The accent mark is appended here so downloads, cache files and URLs
						// distinguish the accents of the same word.
						doPronounceWord(msg.obj.toString() + UK_MARK, msg.what);
					} else if (msg.what == PRONOUNCE_US_A_MESSAGE) {
						doPronounceWord(msg.obj.toString() + US_A_MARK, msg.what);
					} else if (msg.what == PRONOUNCE_US_B_MESSAGE) {
						doPronounceWord(msg.obj.toString() + US_B_MARK, msg.what);
					} else {
						super.handleMessage(msg);
					}
				}
			};
			// Wakes the constructor, which waits on this thread object, once the handler is
			// assigned.
			synchronized (this) {
				notifyAll();
			}
			Looper.loop();
		}
	}

	/**
	 * Set the listener.
	 * 
	 * @param listener
	 */
	public void setListener(WordPronouncerListener listener) {
		this.listener = listener;
	}

	/**
	 * 
	 * speech {@code query}.
	 */
	private void speechWord(String query) throws IOException {
		// After cancel the player is null, so each call sets a data source on a fresh MediaPlayer;
		// prepare blocks the worker until the file is ready.
		if (player == null) {
			player = new MediaPlayer();
		}


		if (Config.needAdjustSystemVolume) {
			player.setVolume(1, 1);
		} else {
			player.setVolume(volume, volume);
		}
		player.setDataSource(getFileName(query));
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.prepare();
		player.start();
	}

	/**
	 * Play directly from a URL.
	 * 
	 * @param query
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 */
	private void speechWordViaUrl(String query)
	throws IllegalArgumentException, IllegalStateException, IOException {
		if (player == null) {
			player = new MediaPlayer();
		}
		// The failed cached path may have left its file set on this player.
		player.reset();
		// This completion listener clears the streaming flag on success.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				isGettingSoundViaUrl = false;
				Log.d(TAG, "isGettingSoundViaUrl is set to false after apeech");
			}
		});
		player.setVolume(volume, volume);
		player.setDataSource(query);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// prepare is synchronous here, so the worker thread waits for the stream to buffer before
		// later messages run.
		player.prepare();
		player.start();
	}

	/**
	 * Refresh the cache.
	 */
	private void updateCache(String query) {
		if (!needCache)
			return;
		// The list is ordered most recent first. Example with a limit of 3 and the list [c, b, a]:
		// using b gives [b, c, a], while a new d deletes a's file and gives [d, c, b].
		int index = cacheWords.indexOf(query);
		if (index >= 0) {
			cacheWords.remove(index);
		} else {
			if (cacheWords.size() >= cacheMaxNumber) {
				File file = new File(getFileName(cacheWords.getLast()));
				try {
					file.delete();
					cacheWords.removeLast();
				} catch (SecurityException e) {
				}
			}
		}
		cacheWords.add(0, query);
	}

	private String getVoiceUrl(String word) {
		String voiceUrl;
		// A word with no accent mark goes to the general speech URL.
		if (word.endsWith(UK_MARK)) {
			voiceUrl = DictSetting.SOUND_UK
			+ word.substring(0, word.length() - UK_MARK.length());
		} else if (word.endsWith(US_A_MARK)) {
			voiceUrl = DictSetting.SOUND_US_A
			+ word.substring(0, word.length() - US_A_MARK.length());

		} else if (word.endsWith(US_B_MARK)) {
			voiceUrl = DictSetting.SOUND_US_B
			+ word.substring(0, word.length() - US_B_MARK.length());
		} else {
			voiceUrl = DictSetting.SPEACH_URL + word;
		}
		return voiceUrl;
	}

	/**
	 * 调节系统音量
	 */
	private void setSystemVolume() {
		boolean need = Config.needAdjustSystemVolume;
		if (need) {
			// The level before the change is saved on each call, for resumeSystemVolume to
			// restore.
			currentAudioVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

			// Example: a volume of 0.5 with a maximum of 15 sets level 7, since the cast
			// truncates.
			int set = (int) (this.volume * maxAudioVolume);
			Log.d(TAG, "current Volume saved: " + currentAudioVolume
					+ " set to volume : " + set + " current setting is: "
					+ this.volume);
			am.setStreamVolume(AudioManager.STREAM_MUSIC, set, 0);
		}
	}

	/**
	 * 设置播放的声音大小， 当设置为0后，声音停止输出
	 * 
	 * @param volume
	 */
	public void setVolume(float volume) {
		// Applies at once to the current player and, when the config says so, to the system music
		// stream as well.
		this.volume = volume;
		if (player != null) {
			player.setVolume(volume, volume);
		}
		setSystemVolume();
	}

	/** Used to handle different events. */
	public interface WordPronouncerListener {
		/* Downloading file. */
		public void onDownloadFileStart(int retrytimes);

		/* Exception, usually network connection. */
		public void onPronounceError(Exception e);

		/* 播放离线语音库的状态显示 */
		public void onPronounceOfflineDictFile(int msgResID);

	}

	/**
	 * Restore the saved system stream volume.
	 */
	public void resumeSystemVolume() {
		if (currentAudioVolume != -1 && Config.needAdjustSystemVolume) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, currentAudioVolume, 0);
			Log.d(TAG, "resume volume at : " + currentAudioVolume);
		}
	}

	/**
	 * @param query
	 * @param soundPath 
	 */
	public void pronounceWordForPlayer(String query, String soundPath) {
		// Each voice type is read from the sound path; UK is preferred, and offline is tried
		// before online.
		int ukType = YDDict.YDLocalDictEntity.getUKtype(soundPath);
		int usType = YDDict.YDLocalDictEntity.getUStype(soundPath);
		int ttsType = YDDict.YDLocalDictEntity.getTTStype(soundPath);
		
		// Offline UK and then offline US are tried first; the first dictionary that has the word
		// handles playback.
		if (ukType == UK_VOICE) {
			if (queryLocalPronounceDict(query, UK_VOICE)) {
				return;
			}
		}
		
		if (usType == US_A_VOICE) {
			if (queryLocalPronounceDict(query, US_A_VOICE)) {
				return;
			}
		}
		
		// The online fallback uses the UK type when it is valid, else the US type, else the TTS
		// type.
		if (ukType == INVALID_VOICE) {
			if (usType != INVALID_VOICE) {
				pronounceWord(query, usType);
			} else {
				pronounceWord(query, ttsType);
			}
		} else {
			pronounceWord(query, ukType);
		}
		
	}
}
