/*
 * Answers word lookups from a bundled local dictionary and from web dictionary, translation and
 * wiki services, and keeps the user's word notes. The async methods wrap each request in a Message
 * whose what is a query token and post it to a worker thread that runs its own Looper. The worker
 * runs the matching blocking query and posts a ResultMessage back to a handler on the main looper.
 * That message carries the elapsed milliseconds in arg1 and the request's sync token in arg2. The
 * main handler records statistics and hands the result to the caller's QueryEventHandler only if
 * no newer request was sent since. start() must run before any async query, because it creates the
 * worker and waits until the worker's handler exists.
 */
package com.youdao.dict.web;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.HttpClientUtils;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.local.LocalDictHandler;
import com.youdao.dict.notes.DictNotes;
import com.youdao.dict.notes.DictNotesProvider;
import com.youdao.dict.parser.TranslationXmlHandler;
import com.youdao.dict.parser.WikiHandler;
import com.youdao.dict.parser.WikiListHandler;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.statistics.Stats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class WebDictQueryServer {
	/**
	 * These tokens serve as Message.what on both handlers, and removeMessages works by them;
	 * values 3 through 7 (web dict, translation, wiki search, wiki detail, player) count as web
	 * queries in isOnQueringWeb.
	 */
	public static final int NO_QUERY_TOKEN = 0;
	public static final int LOCAL_DICT_QUERY_TOKEN = 1;
	public static final int LOCAL_SUGGEST_QUERY_TOKEN = 2;
	public static final int WEB_DICT_QUERY_TOKEN = 3;
	public static final int WEB_TRAN_QUERY_TOKEN = 4;
	public static final int WEB_WIKI_SEARCH_TOKEN = 5;
	public static final int WEB_WIKI_DETAIL_TOKEN = 6;
	public static final int PLAYER_DICT_QUERY_TOKEN = 7;
	public static final int CUSTOM_MESSAGE_TOKEN = 8;

	/**
	 * Prefix that completeWikiSearchWord puts in front of every wiki search word.
	 */
	private static final String WIKI_START_TOKEN = "bk:";

	/**
	 * Value in milliseconds, used as both the connect timeout and the socket read timeout.
	 */
	public static final int TIME_OUT = 30 * 1000;

	// WIFI连接时 超时时间改为10s
	public static final int WIFI_TIME_OUT = 10 * 1000;

	/**
	 * Default columns for suggestion cursors: queryLocalDictSuggestInCursor fills "_id" with a
	 * 1-based rank and "word" with the suggestion.
	 */
	private static final String[] SUGGEST_PROJECTION = new String[] { "_id",
			"word", };

	private static final String[] QUERY_PROJECTION = new String[] {
			"word", "phonetic",
			"explation",
			"synonym", };
	/**
	 * Static and reassigned by every constructor call, yet read by the static loaders, so at least
	 * one instance must be constructed before any static query method runs.
	 */
	private static HttpClientUtils.HttpApnSetting apnSetting;

	/** Perferences */
	private SharedPreferences perferences;

	private Context context = null;

	private LocalDictHandler localDict;

	private QueryServerReadyListener serverReadyListener;

	private DictStatistics statistics;

	/**
	 * Picks "&xmlVersion=5.1" or "&xmlVersion=m1.0" in asyncQueryWebDict; queryWebDict then sets
	 * isFullVersion by looking for the 5.1 marker in the selection.
	 */
	private boolean useFullWebDict = true;
	
	/**
	 * Null until start() and again after interrupt(); the async query methods call into it
	 * directly.
	 */
	private WebDictQueryThread queryThread = null;

	/**
	 * Bound to the main looper in start(); the worker posts every finished query here.
	 */
	private Handler mainHandler = null;
	
	/**
	 * Common URL parameters from the application, appended to each web selection string.
	 */
	private String userAgent;

	/**
	 * Only sets up shared state and the local dictionary; no worker thread exists until start() is
	 * called.
	 */
	public WebDictQueryServer(Context context) {
		this.context = context;
		apnSetting = new HttpClientUtils.HttpApnSetting(context);
		userAgent = DictApplication.getInstance().getCommonUrlInfo();

		statistics = DictStatistics.getInstance();

		perferences = PreferenceManager.getDefaultSharedPreferences(context);

		initializeLocalDict();
	}

	/**
	 * True only when the auto-add preference (default true) is on and a review plan already
	 * exists.
	 */
	private boolean addToReviewPlan() {
		if (!perferences.getBoolean("note_auto_add_to_rem_plan",
				true)
				|| !DictApplication.getInstance().getReviewPlanDataBaseOperator()
						.alreadyHaveReviewPlan()) {
			return false;
		}
		return true;

	}

	/**
	 * For example, "apple" becomes "bk:apple", and "bk:apple" is returned unchanged.
	 */
	private static String completeWikiSearchWord(String search) {
		if (search.startsWith(WIKI_START_TOKEN)) {
			return search;
		} else {
			return new StringBuilder().append(WIKI_START_TOKEN).append(search)
					.toString();
		}
	}

	/**
	 * Uses the range 3 to 7, so LOCAL_DICT, LOCAL_SUGGEST and CUSTOM_MESSAGE tokens give false.
	 */
	private static boolean isOnQueringWeb(int query) {
		if (query >= WEB_DICT_QUERY_TOKEN && query < CUSTOM_MESSAGE_TOKEN) {
			return true;
		}
		return false;

	}

	/**
	 * Sends a blocking POST and reads the whole body into memory, gunzipping when the response
	 * says so. It decodes the bytes with the platform default charset and returns the text after
	 * Util.setWebviewScale. Both timeouts are 10 s on Wi-Fi and 30 s otherwise.
	 */
	private static String loadHtmlFromWeb(URL url) throws IOException {
		ByteArrayOutputStream html = new ByteArrayOutputStream();
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = TIME_OUT;
		// WIFI连接时 超时时间改为10s
		if (DictApplication.getInstance().connectedAsWifi()) {
			timeoutConnection = WIFI_TIME_OUT;
		}
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(url.toString());
		httppost.addHeader("Accept-Encoding", "gzip");
		httppost.addHeader("Content-Encoding", "gzip");
		// 如果http请求使用代理http method 也set一次
		apnSetting.setApn(httpClient);
		HttpResponse httpResponse = httpClient.execute(httppost);
		Header[] headers = httpResponse.getAllHeaders();

		// check is it contain gzip stream
		boolean isGzipStream = false;
		// Both the header name and its value must match exactly with case, so a value such as
		// "gzip, x" leaves the body undecoded.
		for (int i = 0; i < headers.length; ++i) {
			if (headers[i].getName().equals("Content-Encoding")
					&& headers[i].getValue().equals("gzip")) {
				isGzipStream = true;
				break;
			}
		}

		InputStream htmlInputStream = httpResponse.getEntity().getContent();// get
																			// the
																			// response
																			// content

		if (isGzipStream) {
			htmlInputStream = new GZIPInputStream(htmlInputStream);// use gzip
																	// to
																	// decode
		}

		// Copies 1024-byte chunks until read returns -1 at end of stream.
		byte[] outputByte = new byte[1024];
		int readbyte = htmlInputStream.read(outputByte);
		while (readbyte >= 0) {// read the stream
			html.write(outputByte, 0, readbyte);
			readbyte = htmlInputStream.read(outputByte);
		}
		htmlInputStream.close();

		return Util.setWebviewScale(html.toString());
	}

	/**
	 * Uses the same request setup as loadHtmlFromWeb, but streams the response straight into a SAX
	 * parser. Results exist only in the handler's fields after this returns, so callers read them
	 * from the handler. Gzip detection is left to Util.isGZipStream.
	 */
	private static void parseXmlFromWeb(URL url, DefaultHandler handler)
			throws ParserConfigurationException, SAXException, IOException {
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = TIME_OUT;
		// WIFI连接时 超时时间改为10s
		if (DictApplication.getInstance().connectedAsWifi()) {
			timeoutConnection = WIFI_TIME_OUT;
		}
		
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(url.toString());
		httppost.addHeader("Accept-Encoding", "gzip");
		httppost.addHeader("Content-Encoding", "gzip");
		// 如果http请求使用代理http method 也set一次
		apnSetting.setApn(httpClient);
		HttpResponse httpResponse = httpClient.execute(httppost);

		boolean isGzipStream = Util.isGZipStream(httpResponse);// handle the
																// gzip stream
		InputStream is = httpResponse.getEntity().getContent();
		if (isGzipStream) {
			is = new GZIPInputStream(is);// use gzip to decode
		}

		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// External general and parameter entities are switched off so parsing uses only the
		// response body. A parser that lacks these features throws, and parsing then goes on with
		// its defaults.
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the parser does not offer these features
		}
		xr.setContentHandler(handler);
		xr.parse(new InputSource(is));
	}

	/**
	 * Returns null on any exception. Every call logs its timing under "webdict_query": "success";
	 * "timeout" for socket, timeout and unknown-host errors; or "error" with the message for
	 * anything else.
	 */
	public static YDDict.YDWebDictEntity queryWebDict(String word,
			String selection) {
		long startTime = System.currentTimeMillis();
		YDDict.YDWebDictEntity result = new YDDict.YDWebDictEntity();
		result.input = word;
		
		URL url;
		try {
			url = DictSetting.buildDictQueryUrl(word, selection);
			
			if (selection != null && selection.contains("&xmlVersion=5.1"))
				result.isFullVersion = true;
			else
				result.isFullVersion = false;
			
			result.result = new DictHtmlProcessor(loadHtmlFromWeb(url), word).getProcessedString();

			Stats.doPerformanceStatistics("webdict_query",
					System.currentTimeMillis() - startTime, word, "success", null);
			return result;

		} catch (Exception e) {
			long usedTime = System.currentTimeMillis() - startTime;

			if (e instanceof SocketException
					|| e instanceof SocketTimeoutException
					|| e instanceof UnknownHostException) {
				Stats.doPerformanceStatistics("webdict_query",
						usedTime, word, "timeout", null);
			} else {
				Stats.doPerformanceStatistics("webdict_query",
						usedTime, word, "error",
						e.getLocalizedMessage());
			}
		}
		return null;
	}
	
	/**
	 * Returns the handler's interpret field, or null if building the URL, the request or the parse
	 * throws.
	 */
	public static YDDict.YDWebTranslationEntity queryWebTran(String word,
			String selection) {
		try {
			URL url = DictSetting.buildTranQueryUrl(word, selection);
			TranslationXmlHandler jsHandler = new TranslationXmlHandler();
			parseXmlFromWeb(url, jsHandler);
			return jsHandler.interpret;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns whatever WikiHandler filled in as Object; on failure it prints the stack trace and
	 * returns null.
	 */
	public static Object queryWikiEntity(String word, String selection) {
		try {
			URL url = DictSetting.buildWikiQueryUrl(
					completeWikiSearchWord(word), selection);
			WikiHandler wikiHandler = new WikiHandler();
			parseXmlFromWeb(url, wikiHandler);
			return wikiHandler.entity;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public static YDDict.YDWikiListEntity queryWikiList(String word,
			String selection) {
		try {
			// Adds "&wikisearch" after the caller's selection, which asks for a result list
			// instead of a single entry.
			URL url = DictSetting.buildWikiQueryUrl(
					completeWikiSearchWord(word), selection + "&wikisearch");
			WikiListHandler listHandler = new WikiListHandler();
			parseXmlFromWeb(url, listHandler);
			return listHandler.entity;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds the note from the local dictionary. Translations are joined with " | ", so ["n. a",
	 * "v. b"] gives "n. a | v. b". When phonetic is null, the UK form is used if longer than 2
	 * characters, otherwise the US form. Square brackets are stripped, so "[x]" becomes "x".
	 */
	public boolean addNote(String word, String username) {
		YDDict.YDLocalDictEntity result = queryLocalDict(word);

		StringBuffer detail = new StringBuffer();
		// The loop stops before the last item so no separator trails; an empty list leaves detail
		// "".
		for (int i = 0; i < result.translations.size() - 1; i++) {
			detail.append(result.translations.get(i)).append(" | ");
		}
		if (result.translations.size() > 0) {
			detail.append(result.translations
					.get(result.translations.size() - 1));
		}

		if (result.phonetic == null) {
			if (result.phoneticUK != null && result.phoneticUK.length() > 2) {
				result.phonetic = result.phoneticUK;
			} else if (result.phoneticUS != null) {
				result.phonetic = result.phoneticUS;
			}
		}
		if (result.phonetic != null) {
			result.phonetic = result.phonetic.replaceAll("\\[", "")
					.replaceAll("\\]", "");
		}

		return addNote(word, detail.toString(), result.phonetic, username);
	}

	/**
	 * Writes through deleteAndInsert, replacing any row for the same word and user, with isdeleted
	 * 2. When the review plan applies, rem_sync_status is 1 and rem_time is now. rem_status is 1
	 * and the daily count grows only while under the daily limit; otherwise rem_status is 0.
	 * Returns true when the provider reports a positive count.
	 */
	public boolean addNote(String word, String detail, String phonetic,
			String username) {
		ContentValues cv = new ContentValues();

		cv.put("word", word);
		cv.put("detail", detail);
		cv.put("phonetic", phonetic);
		cv.put("isdeleted", 2);
		cv.put("username", username);
		
		if(addToReviewPlan()) {
			int remStatus = 0;
			if(DictApplication.getInstance().isUnderDaliyLimit()) {
				remStatus = 1;
				DictApplication.getInstance().increaseAddNewNoteCount();
			}
			cv.put("rem_sync_status", 1);
			cv.put("rem_status", remStatus);
			cv.put("rem_time", String.valueOf(System.currentTimeMillis()));
		}

		int ret = 0;

		// With no username, rows whose username is "" or null both match, so an anonymous note is
		// replaced either way.
		if (TextUtils.isEmpty(username)) {
			cv.put("username", username);
			ret = DictNotesProvider
					.getInstance()
					.deleteAndInsert(
							DictNotes.DictNotesColumns.CONTENT_URI,
							cv,
							"word=? AND (username=? OR username is null)",
							new String[] { word, "" });
			if (ret <= 0) {
				return false;
			}
		} else {
			ret = DictNotesProvider.getInstance().deleteAndInsert(
					DictNotes.DictNotesColumns.CONTENT_URI, cv,
					"word=? AND username=?",
					new String[] { word, username });

			if (ret <= 0) {
				return false;
			}
		}

		return true;

	}

	/**
	 * When addByDefinition is true, the detail argument is ignored and the local dictionary
	 * supplies it; otherwise detail is stored with an empty phonetic.
	 */
	public boolean addNote(String word, String detail, String username,
			boolean addByDefinition) {
		if (!addByDefinition) {
			return addNote(word, detail, "", username);
		} else {
			return addNote(word, username);
		}
	}

	/**
	 * The application's web-first setting decides between the web and the local path.
	 */
	public void asyncQueryDict(CharSequence word, QueryEventHandler eventHandler) {
		asyncQueryDict(word, DictApplication.getInstance()
				.isQueryWebFirst(), eventHandler);
	}

	public void asyncQueryDict(CharSequence word, boolean isWeb,
			QueryEventHandler eventHandler) {
		if (isWeb) {
			asyncQueryWebDict(word, eventHandler);
		} else {
			asyncQueryLocalDict(word.toString(), eventHandler);
		}
	}

	/**
	 * Goes to the web only on Wi-Fi; any other connection goes to the local dictionary.
	 */
	public void asyncQueryDictInWebFirst(CharSequence word,
			QueryEventHandler eventHandler) {
		asyncQueryDict(word, DictApplication.getInstance().connectedAsWifi(),
				eventHandler);
	}

	public void asyncQueryLocalDict(String word, QueryEventHandler eventHandler) {
		queryThread.createAndSendMessage(LOCAL_DICT_QUERY_TOKEN, word,
				eventHandler);
	}

	public void asyncQueryLocalDictForPlayer(String text,
			QueryEventHandler eventHandler) {
		queryThread.createAndSendMessage(PLAYER_DICT_QUERY_TOKEN, text,
				eventHandler);
	}

	/**
	 * For a non-English setting the worker is skipped. gotRenderEvent gets an entity holding only
	 * the word, then endLoading is called, both on the caller's thread. beforeLoading is never
	 * called on this path, and the order is the reverse of the worker path.
	 */
	public void asyncQueryLocalDictForPlayerWithLanguage(CharSequence word,
			QueryEventHandler eventHandler) {
		if (DictApplication.getInstance().isEnglish()) {
			asyncQueryLocalDictForPlayer(word.toString(), eventHandler);
		} else {
			YDDict.YDLocalDictEntity entity = new YDDict.YDLocalDictEntity();
			entity.word = word.toString();
			eventHandler.gotRenderEvent(
					WebDictQueryServer.PLAYER_DICT_QUERY_TOKEN, entity);
			eventHandler.endLoading(WebDictQueryServer.PLAYER_DICT_QUERY_TOKEN);
		}
	}

	public void asyncQueryLocalDictSuggest(String word,
			QueryEventHandler eventHandler) {
		queryThread.createAndSendMessage(LOCAL_SUGGEST_QUERY_TOKEN, word,
				eventHandler);
	}

	public void asyncQueryLocalDictWithLanguage(CharSequence word,
			QueryEventHandler eventHandler) {
		if (DictApplication.getInstance().isEnglish()) {
			asyncQueryLocalDict(word.toString(), eventHandler);
		} else {
			YDDict.YDLocalDictEntity entity = new YDDict.YDLocalDictEntity();
			entity.word = word.toString();
			eventHandler.gotRenderEvent(
					WebDictQueryServer.LOCAL_DICT_QUERY_TOKEN, entity);
			eventHandler
					.endLoading(WebDictQueryServer.LOCAL_DICT_QUERY_TOKEN);
		}
	}

	/**
	 * The query is decoded and added to history first. The selection is built as userAgent, then
	 * "&le=<language>" when not English, then the xmlVersion marker that queryWebDict checks.
	 */
	public void asyncQueryWebDict(CharSequence word,
			QueryEventHandler eventHandler) {
		String query = Util.decodeQuery(word);
		QueryWordsHistory.getInstance().addQueryToHistory(query);

		StringBuffer selection = new StringBuffer();
		selection.append(userAgent);
		
		if (!DictApplication.getInstance().isEnglish()) {
			selection.append("&le=")
					.append(DictApplication.getInstance().getLanguage());
		}
		if (useFullWebDict)
			selection.append("&xmlVersion=5.1");
		else
			selection.append("&xmlVersion=m1.0");
		asyncQueryWebDict(query, selection.toString(), eventHandler);
	}

	public void asyncQueryWebDict(String word, String selection,
			QueryEventHandler eventHandler) {
		queryThread.createAndSendMessage(WEB_DICT_QUERY_TOKEN, word, selection,
				eventHandler);
	}

	/**
	 * Selection shapes: both from and to give "type=F&speech=T", only to gives "speech=T", neither
	 * gives "". userAgent is appended in every case.
	 */
	public void asyncQueryWebTran(CharSequence word, CharSequence from,
			CharSequence to, QueryEventHandler eventHandler) {

		String selection = "";
		if (!TextUtils.isEmpty(from)) {
			selection = "type=" + from;
			if (!TextUtils.isEmpty(to)) {
				selection += ("&speech=" + to);
			}
		} else {
			if (!TextUtils.isEmpty(to)) {
				selection = "speech=" + to;
			}
		}

		selection += userAgent;
		StringBuilder sb = new StringBuilder();
		sb.append(selection);

		asyncQueryWebTran(word.toString(), sb.toString(), eventHandler);
	}

	public void asyncQueryWebTran(String word, String selection,
			QueryEventHandler eventHandler) {
		queryThread.createAndSendMessage(WEB_TRAN_QUERY_TOKEN, word, selection,
				eventHandler);
	}

	/**
	 * Wiki selections put the version marker before userAgent, the reverse of asyncQueryWebDict.
	 */
	public void asyncQueryWikiEntity(CharSequence word,
			QueryEventHandler eventHandler) {
		StringBuilder selection = new StringBuilder();
		selection.append("&xmlVersion=5.1").append(userAgent);
		asyncQueryWikiEntity(word.toString(), selection.toString(),
				eventHandler);
	}

	public void asyncQueryWikiEntity(String word, String selection,
			QueryEventHandler eventHandler) {
		queryThread.createAndSendMessage(WEB_WIKI_DETAIL_TOKEN, word,
				selection, eventHandler);
	}

	public void asyncQueryWikiList(CharSequence word,
			QueryEventHandler eventHandler) {
		StringBuilder selection = new StringBuilder();
		selection.append("&xmlVersion=5.1").append(userAgent);
		asyncQueryWikiList(word.toString(), selection.toString(), eventHandler);
	}

	public void asyncQueryWikiList(String word, String selection,
			QueryEventHandler eventHandler) {
		queryThread.createAndSendMessage(WEB_WIKI_SEARCH_TOKEN, word,
				selection, eventHandler);
	}

	/**
	 * Only drops requests still waiting in the worker queue. A query already running still posts
	 * its result, and it is delivered if no newer request changed the sync token.
	 */
	public void cancelByToken(int token) {
		queryThread.handler.removeMessages(token);
		if (isOnQueringWeb(token)) {
			statistics.increase(15);
		}
	}

	/**
	 * The filter is on word alone, so rows of any username or isdeleted value count. A null or
	 * empty word returns false without querying.
	 */
	public boolean containNote(String word) {
		boolean result = false;

		if (!TextUtils.isEmpty(word)) {
			Cursor c = queryNote(word);
			if (c != null && c.moveToFirst()) {
				result = true;
			}
			if (c != null)
				c.close();
		}

		return result;
	}

	/**
	 * The username comes from the "DictNotesListPRE" preferences. With a user, the existing row is
	 * copied, isdeleted is set to 1, and the row is rewritten, so it stays in the table. Without a
	 * user, every row for the word is removed whatever its username. Returns true only when a row
	 * was affected.
	 */
	public boolean deleteNote(String word) {
		int ret = 0;

		String username = context.getSharedPreferences("DictNotesListPRE", Context.MODE_PRIVATE).getString("preUser", "");

		if (!TextUtils.isEmpty(username)) {
			Cursor c = DictNotesProvider.getInstance().query(
					DictNotes.DictNotesColumns.CONTENT_URI,
					null,
					"word=? AND username=?",
					new String[] { word, username }, null);

			if (c.moveToFirst()) {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, values);

				values.put("isdeleted",
						new Integer(1));

				ret = DictNotesProvider.getInstance().deleteAndInsert(
						DictNotes.DictNotesColumns.CONTENT_URI, values,
						"word=? AND username=?",
						new String[] { word, username });
			}

			if (c != null) {
				c.close();
			}

		} else {
			ret = DictNotesProvider.getInstance().delete(
					DictNotes.DictNotesColumns.CONTENT_URI, "word=?",
					new String[] { word });
		}

		if (ret > 0) {
			return true;
		} else {
			return false;
		}

	}

	public boolean inLocalDict(String word) {
		if (TextUtils.isEmpty(word)) {
			return false;
		}

		// A word counts as present when the raw definition is non-empty.
		String explanation = queryLocalDictRawDefinition(word);

		if (TextUtils.isEmpty(explanation)) {
			return false;
		}

		return true;
	}

	/**
	 * An IOException from tryToCreateDict is ignored, and localDict stays in whatever state that
	 * left it.
	 */
	public void initializeLocalDict() {
		localDict = new LocalDictHandler(context.getAssets(),
				DictSetting.MAX_SUGGEST_NUMBER, DictSetting.LOCAL_DICT_DEFAULT_DIR);
		try {
			localDict.tryToCreateDict();
		} catch (IOException e) {
		}
	}

	/**
	 * Quitting the looper drops queued requests. Nulling queryThread makes the main handler stop
	 * delivering results still in flight, though their statistics are still counted.
	 */
	public void interrupt() {
		try {
			if (queryThread != null) {
				queryThread.quit();
				queryThread = null;
			}
		} catch (Exception e) {
		}
	}

	public YDDict.YDLocalDictEntity queryLocalDict(String word) {

		return localDict.queryWord(word);
	}

	/**
	 * Looks the text up in the notes table and hands the cursor, moved to its first row, to the
	 * local dictionary. The cursor is closed after the call.
	 */
	public YDDict.YDLocalDictEntity queryLocalDictForPlayer(String text) {

		Cursor cursor = DictNotesProvider.getInstance().query(
				DictNotes.DictNotesColumns.CONTENT_URI, null, "word=?",
				new String[] { text }, null);

		cursor.moveToFirst();

		YDDict.YDLocalDictEntity entity = new YDDict.YDLocalDictEntity();

		entity.word = text;

		try {
			return localDict.queryWordForPlayer(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public String queryLocalDictRawDefinition(String word) {
		return localDict.getRawDefinition(word);
	}

	public String[] queryLocalDictSuggest(String query) {
		return localDict.querySuggest(query);
	}

	/**
	 * Example: suggestions ["apple", "apply", null] with the default projection give rows (1,
	 * "apple") and (2, "apply"). The first null ends the list, and requested columns other than
	 * "_id" and "word" stay null. Returns null when the dictionary gives no array.
	 */
	public Cursor queryLocalDictSuggestInCursor(String query,
			String projection[]) {
		String[] result = queryLocalDictSuggest(query);

		if (result == null) {
			return null;
		}
		if (projection == null) {
			projection = SUGGEST_PROJECTION;
		}
		MatrixCursor c = new MatrixCursor(projection, result.length);

		Object[] data;

		for (int i = 0; i < result.length; ++i) {
			if (result[i] == null) {
				break;
			}
			data = new Object[projection.length];

			for (int j = 0; j < projection.length; ++j) {
				if (SUGGEST_PROJECTION[0].equals(projection[j])) {
					data[j] = new Integer(i + 1);
				} else if (SUGGEST_PROJECTION[1].equals(projection[j])) {
					data[j] = result[i];
				}

			}
			c.addRow(data);
		}

		return c;
	}

	/**
	 * Returns only the _id column for any user's rows; the caller must close the cursor.
	 */
	public Cursor queryNote(String word) {
		Cursor c = DictNotesProvider.getInstance().query(
				DictNotes.DictNotesColumns.CONTENT_URI, new String[] { "_id" },
				"word=?", new String[] { word }, null);
		return c;
	}

	/**
	 * Statistic 30 counts hits in the history buffer; a miss returns null and counts nothing.
	 */
	public String queryWordInBuffer(String word) {
		String ret = QueryWordsHistory.getInstance().getHistoryBuffer(word);
		if (ret != null) {
			statistics.increase(30);
		}
		return ret;
	}

	public void setServerReadyListener(QueryServerReadyListener serverListener) {
		serverReadyListener = serverListener;
	}

	/**
	 * Blocks the calling thread until the worker has created its handler.
	 */
	public void start() {
		mainHandler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A message without a payload is ignored before any statistic is counted.
				if(msg.obj == null)
				{
					return;
				}
				
				// Each case counts one query and adds its elapsed milliseconds from arg1;
				// PLAYER_DICT_QUERY_TOKEN adds no timing statistics.
				switch (msg.what) {
				case LOCAL_DICT_QUERY_TOKEN:
					statistics.increase(17);
					statistics.increase(18,
							msg.arg1);
					break;
				case LOCAL_SUGGEST_QUERY_TOKEN:
					statistics.increase(19);

					statistics.increase(
							46, msg.arg1);
					break;
				case WEB_DICT_QUERY_TOKEN: {
					statistics.increase(20);
					statistics.increase(21,
							msg.arg1);
				}
					break;
				case WEB_TRAN_QUERY_TOKEN:
					statistics.increase(26);

					statistics.increase(27,
							msg.arg1);
					break;
				case WEB_WIKI_SEARCH_TOKEN:
				case WEB_WIKI_DETAIL_TOKEN: {
					statistics.increase(24);

					statistics.increase(25,
							msg.arg1);
				}
					break;
				default:
					break;
				}

				// The worker posts only ResultMessage objects to this handler.
				ResultMessage result = (ResultMessage) msg.obj;
				
				
				// arg2 holds the sync token taken when the request was sent, and any later request
				// of any token replaces lastMessageSyncToken. For example, if A is sent with t1
				// and B with t2, A's result (arg2 = t1) is dropped. Since the token is the time in
				// milliseconds cast to int, two sends in the same millisecond share a value and
				// both results pass.
				if (queryThread != null && queryThread.isLatestMessage(msg.arg2)) {
					result.getHandler().endLoading(msg.what);
					result.getHandler().gotRenderEvent(msg.what, result.getResult());
				}
				
				// Web outcomes are counted here even when the result was dropped above: 13 for a
				// non-null result, 14 for null.
				if (isOnQueringWeb(msg.what)) {
					if (result.hasResult()) {
						statistics.increase(13);
					} else {
						statistics.increase(14);
					}
				}
			}
		};
		
		queryThread = new WebDictQueryThread();
		queryThread.start();
		// A query may follow at once, so wait until the worker takes queries.
		try {
			// If interrupted, start returns without waiting any further.
			queryThread.ready.await();
		} catch (InterruptedException e) {
		}
	}

	public interface QueryEventHandler {
		public void beforeLoading(int query);

		public void endLoading(int query);

		public void gotRenderEvent(int query, Object result);
	}

	public interface QueryServerReadyListener {
		public void ready();
	}

	/**
	 * Request payload posted to the worker; selection stays null for local, suggest and player
	 * queries.
	 */
	private static class QueryMessage {
		private QueryEventHandler eventHandler;
		private String query;
		private String selection;

		public QueryMessage(String query, String selection,
				QueryEventHandler eventHandler) {
			this.query = query;
			this.selection = selection;
			this.eventHandler = eventHandler;
		}

		public QueryEventHandler getHandler() {
			return eventHandler;
		}

		public String getQuery() {
			return query;
		}

		public String getSelection() {
			return selection;

		}
	}

	/**
	 * Carries the result and the requester's handler back to the main thread.
	 */
	private static class ResultMessage {
		private QueryEventHandler eventHandler;
		private Object result;

		public ResultMessage(Object result, QueryEventHandler eventHandler) {
			this.result = result;
			this.eventHandler = eventHandler;
		}

		public QueryEventHandler getHandler() {
			return eventHandler;
		}

		public Object getResult() {
			return result;
		}

		public boolean hasResult() {
			if (result != null) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Owns a Looper and handles one query at a time, in the order the requests were sent.
	 */
	private class WebDictQueryThread extends Thread {
		private Handler handler = null;
		private final CountDownLatch ready = new CountDownLatch(1);
		private boolean isInitialed = false;
		/**
		 * Written on the sending thread in prepareForNewMessage and read on the main thread in
		 * isLatestMessage.
		 */
		private int lastMessageSyncToken = 0;

		/**
		 * Drops any queued request with the same token; for web tokens that drop counts as a
		 * cancel (15). It then starts a new sync token, counts web requests (12), and calls
		 * beforeLoading synchronously on the caller's thread.
		 */
		private void prepareForNewMessage(int msgToken,
				QueryEventHandler eventHandler) {
			if (handler.hasMessages(msgToken)) {
				handler.removeMessages(msgToken);
				if (isOnQueringWeb(msgToken)) {
					statistics.increase(15);
				}
			}

			lastMessageSyncToken = (int) System.currentTimeMillis();
			if (isOnQueringWeb(msgToken)) {
				statistics.increase(12);
			}
			eventHandler.beforeLoading(msgToken);
		}

		public void createAndSendMessage(int msgToken, String query,
				QueryEventHandler eventHandler) {
			createAndSendMessage(msgToken, query, null, eventHandler);
		}

		public void createAndSendMessage(int msgToken, String query,
				String selection, QueryEventHandler eventHandler) {
			// Until run() has created the handler, requests are dropped silently and beforeLoading
			// is not called.
			if (handler == null) {
				return;
			}

			prepareForNewMessage(msgToken, eventHandler);

			Message newMessage = new Message();
			newMessage.what = msgToken;
			newMessage.arg2 = lastMessageSyncToken;
			newMessage.obj = new QueryMessage(query, selection, eventHandler);

			handler.sendMessage(newMessage);
		}

		public boolean isLatestMessage(int syncToken) {
			if (lastMessageSyncToken == syncToken) {
				return true;
			}
			return false;

		}

		/**
		 * Looper.quit lets the current message finish and discards those still queued.
		 */
		public void quit() {
			handler.getLooper().quit();
		}

		@Override
		public void run() {
			Looper.prepare();

			handler = new Handler() {
				@Override
				public void handleMessage(Message inputMessage) {
					long startTime = System
							.currentTimeMillis();

					Object result = null;
					QueryMessage message = null;
					boolean validQuery = true;

					message = (QueryMessage) inputMessage.obj;

					switch (inputMessage.what) {
					case LOCAL_DICT_QUERY_TOKEN:
						result = queryLocalDict(message.getQuery());
						break;
					case LOCAL_SUGGEST_QUERY_TOKEN:
						result = queryLocalDictSuggest(message.getQuery());
						break;
					case WEB_DICT_QUERY_TOKEN:
						result = queryWebDict(message.getQuery(), message
								.getSelection());
						break;
					case WEB_TRAN_QUERY_TOKEN:
						result = queryWebTran(message.getQuery(), message
								.getSelection());
						break;
					case WEB_WIKI_SEARCH_TOKEN:
						result = queryWikiList(message.getQuery(), message
								.getSelection());
						break;
					case WEB_WIKI_DETAIL_TOKEN:
						result = queryWikiEntity(message.getQuery(), message
								.getSelection());
						break;
					case PLAYER_DICT_QUERY_TOKEN: {
						result = queryLocalDictForPlayer(message.getQuery());
						break;
					}
					// Any token outside 1 to 7 falls back to the default Handler and posts no
					// result.
					default:
						validQuery = false;
						super.handleMessage(inputMessage);
						break;
					}

					if (validQuery) {
						Message outputMessage = new Message();
						outputMessage.what = inputMessage.what;
						outputMessage.obj = new ResultMessage(result, message
								.getHandler());
						outputMessage
								.arg1 = (int) (System
								.currentTimeMillis() - startTime);
						// The request's sync token is copied back so the main handler can tell
						// whether a newer request has replaced it.
						outputMessage.arg2 = inputMessage.arg2;
						mainHandler.sendMessage(outputMessage);
					}
				}
			};

			// Counting down after the handler is assigned is what lets start() return with a
			// usable handler. The ready listener then runs on this worker thread, once per started
			// thread.
			ready.countDown();
			if (!isInitialed) {
				if (serverReadyListener != null) {
					serverReadyListener.ready();
				}
				isInitialed = true;
			}

			Looper.loop();
		}
	}
}
