/*
 * Keeps the offline dictionary files under DictSetting.ROOT_DIR + "offlinedict" loaded as
 * DictParser objects in priority order, mirrors their state in DictOfflineDictProvider rows, and
 * answers lookups across them. Loading, queries and deletion can run on a private Looper thread,
 * DictBigDictQueryServer. Async methods wrap their arguments in a QueryMessage, and the worker
 * calls this class's synchronous methods. Results return as a ResultMessage to a Handler on the
 * main looper, which calls the caller's BigDictEventHandler. Index getters read the same dicts
 * list directly, so an index stays valid only until a load, unload or delete reorders or shrinks
 * it.
 */
package com.youdao.dict.offlinedict;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/*
 * 离线词典管理，对多部离线词典的管理，查询时在所有词典中做遍历操作
 */

public class OfflineDictManager {
	/**
	 * Values of the "isused" column: a file whose row holds 1 is loaded by the start-up scan,
	 * while 0 leaves it on disk but out of dicts.
	 */
	private static final int DICT_USAGE_USED = 1;
	private static final int DICT_USAGE_UNUSED = 0;
	/**
	 * Compared with DictParser.getDictType(); dictionaries of this type return audio bytes and are
	 * handled by doPronounce instead of a text lookup.
	 */
	public static final int OFFLINE_DICT_TYPE_VOICE = 3;
	/**
	 * These three tokens serve as Message.what for both the worker and the main handler, so a
	 * request and its result carry the same value.
	 */
	public static final int OFFLINE_DIC_LOADING_TOKEN = 0;
	/**
	 * Returned by index lookups and index getters when nothing matches; it equals the -1 used by
	 * the private find methods.
	 */
	public static final int DICT_NOT_FOUND = -1;
	public static final int OFFLINE_DICT_QUERY_TOKEN = 1;
	public static final int OFFLINE_DICT_DELETE_TOKEN = 2;
	public static final int OFFLINE_DICT_PHRASE = 5;
	public static final int OFFLINE_DICT_SYNO = 194;
	public static final int OFFLINE_DICT_ID_DELUXE_E2C = 13;
	public static final int OFFLINE_DICT_ID_DELUXE_C2E = 14;
	public static final int OFFLINE_DICT_ID_SYNO = 4;
	public static final int OFFLINE_DICT_ID_PHRASE = 5;
	public static final int OFFLINE_DICT_21_CENTURE = 2;
	public static final int OFFLINE_DICT_ID_EE = 7; 
	public static final int OFFLINE_DICT_ID_HANYING = 8;
	public static final int OFFLINE_DICT_ID_HH = 9;
	public static final int OFFLINE_DICT_ID_21DICT = 2;
	public static final int OFFLINE_DICT_ID_VOICE_US = 11;
	public static final int OFFLINE_DICT_ID_VOICE_UK = 12;
	
	/**
	 * Results of deleteDict and doPronounce, delivered as the result string of a ResultMessage.
	 */
	public static final String DELETE_SUCCESS = "success";
	public static final String DELETE_FAILED = "failed";
	public static final String PRONOUNCE_SUCCESS = "pronounce_success";
	public static final String PRONOUNCE_FAILED = "pronounce_failed";
	private static final String TAG = "DictManager";
	/**
	 * Created when the class is initialised, so the constructor and its thread start then;
	 * getInstance only builds a new one after destory has cleared this field.
	 */
	private static OfflineDictManager instance = new OfflineDictManager();
	/**
	 * Worker thread that runs load, query and delete requests; set to null by destory.
	 */
	private DictBigDictQueryServer queryServer = null;
	/**
	 * Written and read under the worker's msgCache lock; tells CreateAndSendMessage whether the
	 * worker's Handler exists yet.
	 */
	private boolean isThreadBegin;
	/**
	 * Makes destory act only once.
	 */
	private boolean isFinish;
	private Handler mainHandler = null;
	private static final String VOICE_PATH = "offlinedictemp";
	private static final String PATH = "offlinedict";
	/**
	 * Loaded dictionaries, kept in ascending getDictPriority order by sortDictsByPriority;
	 * positions in this list are the dictIndex values the getters take.
	 */
	private ArrayList<DictParser> dicts = null;
	/**
	 * Set true by loadAllOfflineDicts, or false when the directory cannot be listed; the query
	 * methods and the worker's load branch test it.
	 */
	private boolean isDictLoaded ;
	private Context mainContext = null;
	
	/**
	 * Callbacks for async requests: beforeLoadDict and beforeQuery run on the thread calling the
	 * async method, while the result and end callbacks run on the main thread through mainHandler.
	 */
	public interface BigDictEventHandler {
		public void beforeQuery(int what);

		public void getQueryResult(String result, int what);

		public void beforeLoadDict(int what);

		public void endLoadDict(int what);

		public void endDeleteDict(int what, String result);

		public void endQuery(int what);

	}

	/**
	 * Request carried in Message.obj to the worker; dictName holds a name or a file path, and for
	 * delete requests dictType holds the dictionary id.
	 */
	public static class QueryMessage {
		private String queryWord = null;
		private String dictName;
		private int dictType;
		private BigDictEventHandler handler = null;

		public QueryMessage(String queryWord, String dictName, int dictType,
				BigDictEventHandler handler) {
			this.queryWord = queryWord;
			this.handler = handler;
			this.dictName = dictName;
			this.dictType = dictType;
		}

		public BigDictEventHandler getHandler() {
			return handler;
		}

		public String getQueryWord() {
			return queryWord;
		}

		public int getType() {
			return dictType;
		}
	}

	/**
	 * Reply carried to mainHandler; result stays null for load requests because the worker's load
	 * branch sets none.
	 */
	public static class ResultMessage {
		private String result = null;
		private BigDictEventHandler handler = null;
		private int dictType;

		public ResultMessage(String result, int dictType,
				BigDictEventHandler handler) {
			this.result = result;
			this.handler = handler;
			this.dictType = dictType;
		}

		public BigDictEventHandler getHandler() {
			return handler;
		}

		public String getReslut() {
			return result;
		}

		public int getType() {
			return dictType;
		}
	}

	/**
	 * The class lock stops two threads from both creating an instance after destory has cleared
	 * it.
	 */
	public static OfflineDictManager getInstance() {
		synchronized (OfflineDictManager.class) {
			if (instance == null) {
				instance = new OfflineDictManager();
			}
			return instance;
		}
	}

	/**
	 * runMainHandler must run before the worker is built, because the thread captures mainHandler
	 * in its constructor; DictApplication must already exist to supply mainContext.
	 */
	public OfflineDictManager() {
		isDictLoaded = false;
		isFinish = false;
		isThreadBegin = false;

		dicts = new ArrayList<DictParser>();
		runMainHandler();
		queryServer = new DictBigDictQueryServer(mainHandler);
		queryServer.start();
		mainContext = DictApplication.getInstance().getApplicationContext();

	}

	/**
	 * Removes the provider row whose path column equals path; the file itself is left to the
	 * caller.
	 */
	private void deleteDictRecord(String path) {
		DictOfflineDictProvider.getInstance().delete(OfflineDict.Dict.CONTENT_URI,
				"path=?", new String[] { path });
	}

	/**
	 * Writes the audio bytes for queryWord to an mp3 named after the trimmed word inside the voice
	 * directory and asks DictApplication to play it; PRONOUNCE_FAILED means no entry or a name
	 * that leaves the directory.
	 */
	private String doPronounce(String queryWord, DictParser parser) {
		// 首先查询这个词是不是存在
		byte[] stream = parser.lookUpWordforVoice(queryWord);
		if (stream == null) {
			return PRONOUNCE_FAILED;
		}
		String voiceDir = getCurrentDir();
		// Example: a word " hello " becomes "hello.mp3" in the directory returned by
		// getCurrentDir.
		String filePath = voiceDir + "/" + queryWord.trim() + ".mp3";
		// A word such as "../x" puts the canonical target beside the voice directory rather than
		// in it, so it is refused before any file is written.
		if (!isInsideDir(voiceDir, filePath)) {
			return PRONOUNCE_FAILED;
		}

		try {
			saveStreamToFile(stream, filePath);
		} catch (IOException e) {
			Log.d(TAG, e.toString());

		}
		DictApplication.getInstance().pronounceWordFormFile(filePath);

		return PRONOUNCE_SUCCESS;
	}

	/**
	 * Both paths are canonicalised so "..", "." and symbolic links are resolved first; the
	 * trailing separator stops a sibling such as ".../offlinedictemp2/a" from passing a prefix
	 * test against ".../offlinedictemp".
	 */
	private static boolean isInsideDir(String dir, String filePath) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			Log.d(TAG, e.toString());
			return false;
		}
	}

	/**
	 * Linear search returning the first parser whose id matches, or -1; findIndexByID below gives
	 * the same result.
	 */
	private int findIndexById(int dictId) {
		for (int i = 0; i < dicts.size(); i++) {
			if (dicts.get(i).getDictID() == dictId) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Exact, case-sensitive match on getDictName, first match wins.
	 */
	private int findIndexByName(String name) {
		for (int i = 0; i < dicts.size(); i++) {
			if (dicts.get(i).getDictName().equals(name)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Creates only the last directory level, using mkdir rather than mkdirs, and returns the path
	 * string whether or not creation succeeded.
	 */
	public static String getCurrentDir() {

		File temp = new File(DictSetting.ROOT_DIR + VOICE_PATH);

		if (!temp.exists()) {

			temp.mkdir();

		}

		return DictSetting.ROOT_DIR + VOICE_PATH;
	}

	/**
	 * Reads the stored checksum from the first row for path, or null when no row matches.
	 */
	private String getMD5FromDB(String path) {
		Cursor c = DictOfflineDictProvider.getInstance().query(
				OfflineDict.Dict.CONTENT_URI, null, "path=?", new String[] { path }, null);

		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			return null;
		}

		c.moveToFirst();
		String md5 = c.getString(OfflineDict.Dict.DICT_MD5_CLOUMN);

		if (c != null) {
			c.close();
		}

		return md5;
	}

	/**
	 * Besides answering, this registers a path that has no row yet: loadfirstTime adds it to dicts
	 * and inserts a row, and false is returned so callers do not add the same file twice. A row
	 * holding 0 also gives false.
	 */
	private boolean isDictNeedLoad(String path) {
		Cursor c = DictOfflineDictProvider.getInstance().query(
				OfflineDict.Dict.CONTENT_URI, new String[] { "isused" }, "path=?",
				new String[] { path }, null);

		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}

			loadfirstTime(path);
			return false;
		}
		c.moveToFirst();

		// Column 0 is isused because the projection names only that column.
		int isused = c.getInt(0);

		if (c != null) {
			c.close();
		}
		if (isused == DICT_USAGE_USED) {
			return true;
		}

		return false;
	}

	/**
	 * Loads one file after start-up: it needs an existing file and a provider row, sets that row's
	 * isused to 1, appends a parser and re-sorts so dicts keeps priority order.
	 */
	private void loadDict(String path) {
		File dictFile = new File(path);
		if (!dictFile.isFile()) {
			Log.d(TAG, "the dict file: " + path + "does not exist");
			return;
		}

		Cursor c = DictOfflineDictProvider.getInstance().query(
				OfflineDict.Dict.CONTENT_URI, null, "path=?", new String[] { path }, null);

		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			Log.d(TAG, "the dict file: " + path
					+ "does not have record in the database");
			return;
		}

		c.moveToFirst();

		// The row id comes from column 0 of the full projection and feeds the "_id=" clause of the
		// update.
		int rowID = c.getInt(0);

		ContentValues values = new ContentValues();

		// Copying the whole row back means the update rewrites every column with its current
		// value, changing only isused.
		DatabaseUtils.cursorRowToContentValues(c, values);

		c.close();

		values.put("isused", DICT_USAGE_USED);

		DictOfflineDictProvider.getInstance().update(OfflineDict.Dict.CONTENT_URI, values,
				"_id=" + rowID, null);

		DictParser parser = new DictParser(path, dictFile.getName());
		dicts.add(parser);

		sortDictsByPriority();

	}

	/**
	 * The parser is built first so the new row can be filled from values the parser reports;
	 * down_status 2 makes the file count in getDictCount, and if the insert fails the parser still
	 * stays in dicts.
	 */
	private void loadfirstTime(String path) {
		File tempFile = new File(path);

		DictParser parser = new DictParser(tempFile.getAbsolutePath(),
				tempFile.getName());

		dicts.add(parser);

		// 将词典信息写入数据库

		Log.d(TAG, "begin insert data into database");

		ContentValues values = new ContentValues();

		values.put("id", parser.getDictID());
		values.put("name", parser.getDictName());
		values.put("type", parser.getDictType());
		values.put("num", parser.getDictNum());
		values.put("down_status", 2);
		values.put("isused", 1);
		values.put("path", tempFile.getAbsolutePath());
		values.put("size", parser.getDictSize());
		try {
			DictOfflineDictProvider.getInstance().insert(OfflineDict.Dict.CONTENT_URI,
					values);
		} catch (SQLException e) {
			Log.d(TAG, "insert failed : " + e.toString());
		}

	}

	/**
	 * The range check turns the -1 from a failed name lookup into "" rather than an exception;
	 * voice dictionaries answer with a pronounce status instead of text.
	 */
	private String lookForWord(String queryWord, int dictIndex) {
		String ret = "";
		if (dictIndex >= dicts.size() || dictIndex < 0) {
			return ret;
		}

		DictParser parser = dicts.get(dictIndex);
		if (parser.getDictType() == OFFLINE_DICT_TYPE_VOICE) {
			return doPronounce(queryWord, parser);
		} else {
			return parser.lookUpWords(queryWord);
		}

	}

	/**
	 * Bound to the main looper whatever thread builds the manager, so every result and end
	 * callback runs on the main thread; messages whose ResultMessage has no handler are dropped.
	 */
	private void runMainHandler() {
		mainHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				ResultMessage tmp = (ResultMessage) msg.obj;
				if (tmp.getHandler() == null) {
					return;
				}

				switch (msg.what) {
				case OFFLINE_DIC_LOADING_TOKEN:

					tmp.getHandler().endLoadDict(msg.what);
					break;
				case OFFLINE_DICT_QUERY_TOKEN:
					if (tmp.getHandler() != null) {
						tmp.getHandler().getQueryResult(tmp.getReslut(),
								msg.what);
					}
					break;
				case OFFLINE_DICT_DELETE_TOKEN:
					if (tmp.getHandler() != null) {
						tmp.getHandler().endDeleteDict(msg.what,
								tmp.getReslut());
					}
					break;
				default:
					super.handleMessage(msg);
				}
			}

		};

	}

	/**
	 * Creates or truncates fileName and writes the whole array.
	 */
	public static void saveStreamToFile(byte[] stream, String fileName)
			throws IOException {

		OutputStream os = new FileOutputStream(fileName);

		os.write(stream, 0, stream.length);

		os.flush();
		os.close();

	}

	/**
	 * Selection sort, lowest priority value first. Example: priorities [3,1,2] become [1,3,2]
	 * after pass 0 and [1,2,3] after pass 1.
	 */
	private void sortDictsByPriority() {
		for (int i = 0; i < dicts.size() - 1; i++) {
			int min = i;
			for (int j = i + 1; j < dicts.size(); j++) {
				if (dicts.get(j).getDictPriority() < dicts.get(min)
						.getDictPriority()) {
					min = j;
				}
			}

			// swap dict(min) with dict(i)
			DictParser tmp = dicts.get(i);
			dicts.set(i, dicts.get(min));
			dicts.set(min, tmp);
		}
	}

	/**
	 * dictId travels in the dictType slot of QueryMessage, which the worker passes to deleteDict
	 * as its id.
	 */
	public void asyncDeleteOneDict(String dictName, int dictId,
			BigDictEventHandler handler) {
		queryServer.CreateAndSendMessage(OFFLINE_DICT_DELETE_TOKEN, null,
				dictName, dictId, handler);
	}

	/**
	 * After the first full load this request is dropped inside CreateAndSendMessage because both
	 * strings are null, and beforeLoadDict is not called.
	 */
	public void asyncLoadDict(BigDictEventHandler handler) {
		if (queryServer != null) {
			queryServer.CreateAndSendMessage(OFFLINE_DIC_LOADING_TOKEN, null,
					null, 0, handler);
		}
	}

	/**
	 * If the initial load has not happened yet, the worker runs loadAllOfflineDicts instead and
	 * does not use path.
	 */
	public void asyncLoadOneDict(String path, BigDictEventHandler handler) {
		queryServer.CreateAndSendMessage(OFFLINE_DIC_LOADING_TOKEN, null, path,
				0, handler);
	}

	/**
	 * Requests made before isDictLoaded is true are dropped with no callback; dictType is handed
	 * back in the ResultMessage.
	 */
	public void asyncQuerywordInBigDict(String queryWord, String dictName,
			int dictType, BigDictEventHandler handler) {
		if (!isDictLoaded) {
			return;
		}

		queryServer.CreateAndSendMessage(OFFLINE_DICT_QUERY_TOKEN, queryWord,
				dictName, dictType, handler);
	}

	/**
	 * The path travels in the dictName slot and is matched on the worker by findIndexByName.
	 */
	public void asyncQuerywordInVoiceDict(String queryword, String path,
			int arg, BigDictEventHandler handler) {
		if (!isDictLoaded) {
			return;
		}
		queryServer.CreateAndSendMessage(OFFLINE_DICT_QUERY_TOKEN, queryword,
				path, 0, handler);
	}

	/**
	 * Removes the parser found by name, or by id if the name fails, then deletes the first
	 * provider row with this name and the file named in it. DELETE_FAILED comes only when no row
	 * matches, even if a parser was already removed.
	 */
	public String deleteDict(String dictName, int dictId) {
		int index = findIndexByName(dictName);
		if (index == -1) {
			index = findIndexById(dictId);
		}

		Log.d(TAG, "the dict " + dictName + " index is " + index);
		// 先将词典从内存中移除
		if (index != -1) {
			dicts.get(index).destory();
			dicts.remove(index);
		}
		// 再将该词典从数据库中删除
		Cursor c = DictOfflineDictProvider.getInstance().query(
				OfflineDict.Dict.CONTENT_URI, null, "name=?",
				new String[] { dictName }, null);

		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			return DELETE_FAILED;
		}
		c.moveToFirst();

		// Columns 1 and 7 are read by position from the full projection; the value from column 1
		// is used in the "id=?" delete clause.
		int rowID = c.getInt(1);
		String filePath = c.getString(7);

		c.close();

		DictOfflineDictProvider.getInstance().delete(OfflineDict.Dict.CONTENT_URI,
				"id=?", new String[] { String.valueOf(rowID) });

		File f = new File(filePath);

		if (f.exists()) {
			// 从文件系统中删除实际的文件
			f.delete();
		}

		return DELETE_SUCCESS;

	}

	/**
	 * Stops the worker's looper and releases every parser; clearing instance lets getInstance
	 * build a fresh manager with a new thread.
	 */
	public void destory() {
		if (!isFinish) {
			isFinish = true;
			Log.d(TAG, "offline dict thread destory");
			if (queryServer != null) {
				queryServer.quit();
				queryServer = null;
			}

			unloadAllDict();

			instance = null;
		}

	}

	public int findIndexByID(int dictID) {
		for (int i = 0; i < dicts.size(); i++) {
			if (dicts.get(i).getDictID() == dictID) {
				return i;
			}
		}

		return DICT_NOT_FOUND;
	}

	/**
	 * Only the upper bound of dictIndex is checked.
	 */
	public boolean findWord(String queryStr, int dictIndex) {
		if (dictIndex >= dicts.size()) {
			return false;
		}
		DictParser parser = dicts.get(dictIndex);

		return parser.hasTrans(queryStr);
	}

	/**
	 * Counts provider rows with isused 1, which may differ from the in-memory count that
	 * getLoadedDictCount returns.
	 */
	public int getActiveDictCount() {
		Cursor c = DictOfflineDictProvider.getInstance().query(
				OfflineDict.Dict.CONTENT_URI, null, "isused=?",
				new String[] { String.valueOf(DICT_USAGE_USED) }, null);
		if (c == null) {
			return 0;
		}
		int ret = c.getCount();
		c.close();
		return ret;
	}

	/**
	 * Counts rows whose down_status is 2, the value loadfirstTime writes.
	 */
	public int getDictCount() {
		Cursor c = DictOfflineDictProvider.getInstance().query(
				OfflineDict.Dict.CONTENT_URI, null, "down_status=?",
				new String[] { String.valueOf(2) }, null);

		if (c == null) {
			return 0;
		}

		int ret = c.getCount();
		c.close();

		return ret;
	}

	/**
	 * Index getters like this one return DICT_NOT_FOUND, false or null for an index at or beyond
	 * dicts.size().
	 */
	public int getDictID(int dictIndex) {
		if (dictIndex >= dicts.size()) {
			return DICT_NOT_FOUND;
		}

		return dicts.get(dictIndex).getDictID();
	}

	public int getDictLanguageID(int dictIndex) {
		if (dictIndex >= dicts.size()) {
			return DICT_NOT_FOUND;
		}
		return dicts.get(dictIndex).getLanguageID();
	}

	public String getDictName(int dictIndex) {
		if (dictIndex >= dicts.size()) {
			return null;
		}
		return dicts.get(dictIndex).getDictName();
	}

	public int getDictType(int dictIndex) {
		if (dictIndex >= dicts.size()) {
			return DICT_NOT_FOUND;
		}
		return dicts.get(dictIndex).getDictType();
	}

	public int getLoadedDictCount() {
		return dicts.size();
	}

	/**
	 * Position of the first voice dictionary with this id, usable with the index getters.
	 */
	public int getUKVoiceDict() {
		for (int i = 0; i < dicts.size(); i++) {
			if (dicts.get(i).getDictType() == OFFLINE_DICT_TYPE_VOICE
					&& dicts.get(i).getDictID() == OFFLINE_DICT_ID_VOICE_UK) {
				return i;
			}
		}

		return DICT_NOT_FOUND;
	}

	public int getUSVoiceDict() {
		for (int i = 0; i < dicts.size(); i++) {
			if (dicts.get(i).getDictType() == OFFLINE_DICT_TYPE_VOICE
					&& dicts.get(i).getDictID() == OFFLINE_DICT_ID_VOICE_US) {
				return i;
			}
		}

		return DICT_NOT_FOUND;
	}

	/**
	 * First voice dictionary in priority order, whatever its id.
	 */
	public int getVoiceDict() {
		for (int i = 0; i < dicts.size(); i++) {
			if (dicts.get(i).getDictType() == OFFLINE_DICT_TYPE_VOICE) {
				return i;
			}
		}

		return DICT_NOT_FOUND;
	}

	public boolean isAppendToBasicTrans(int dictIndex) {
		if (dictIndex >= dicts.size()) {
			return false;
		}
		return dicts.get(dictIndex).isAppendToBasicTrans();
	}

	public boolean isEncrypted(int dictIndex) {
		if (dictIndex >= dicts.size()) {
			return false;
		}
		return dicts.get(dictIndex).isEncrypted();
	}

	/**
	 * An out-of-range index reports folded, unlike the other flags, which report false.
	 */
	public boolean isFold(int dictIndex) {
		if (dictIndex >= dicts.size()) {
			return true;
		}
		return dicts.get(dictIndex).isFold();
	}

	public boolean isHTMLDict(int dictIndex) {
		if (dictIndex >= dicts.size()) {
			return false;
		}
		return dicts.get(dictIndex).isHTMLDict();
	}

	public boolean isLoadMoreMode(int dictIndex) {
		if (dictIndex >= dicts.size()) {
			return false;
		}
		return dicts.get(dictIndex).isLoadMoreMode();
	}
	
	/**
	 * True when the in-use files on disk differ from dicts: a missing or unlistable directory, an
	 * in-use file with no loaded parser, or a loaded parser with no in-use file. Calling
	 * isDictNeedLoad can register and load an unrecorded file on the way.
	 */
	public boolean isOfflineDictChange() {
		if (dicts == null) {
			return true;
		}
		int currentSize = dicts.size();

		File temp = new File(DictSetting.ROOT_DIR + PATH);
		if (!temp.exists()) {
			temp.mkdirs();
		}

		// 目录仍不存在时视为已变化
		if (!temp.exists()) {
			return true;
		}

		File[] children = temp.listFiles();
		if (children == null) {
			return true;
		}

		// Counts in-use files that match a loaded parser. Example: dicts holds A and B, A's row
		// has isused 1 and B's 0, so sameSize ends at 1, differs from currentSize 2, and true is
		// returned.
		int sameSize = 0;

		boolean isFileFound = false;

		for (int i = 0; i < children.length; i++) {
			String filePath = children[i].getAbsolutePath();
			if (isDictNeedLoad(filePath)) {
				isFileFound = false;
				for (int j = 0; j < currentSize; j++) {
					String existPath = null;
					if (dicts.get(j) != null) {
						existPath = dicts.get(j).getFileName();
					}
					if (existPath == null) {
						continue;
					}

					if (filePath.equals(existPath)) {
						isFileFound = true;
						sameSize++;
						break;
					}
				}
				if (!isFileFound) {
					return true;
				}
			}
		}

		if (currentSize != sameSize) {
			return true;
		}
		
		return false;
	}

	public boolean isPureText(int dictIndex) {
		if (dictIndex >= dicts.size()) {
			return false;
		}
		return dicts.get(dictIndex).isPureText();
	}

	public boolean isSuitable(int dictIndex, String word) {
		if (dictIndex >= dicts.size()) {
			return false;
		}
		return dicts.get(dictIndex).isSuitable(word);
	}

	/**
	 * Scans the directory once, loading each file whose row says isused 1 and whose checksum
	 * matches; a mismatch removes both row and file. Files without rows are registered through
	 * isDictNeedLoad. Ends with a priority sort and sets isDictLoaded.
	 */
	public void loadAllOfflineDicts() {
		Log.d(TAG, "load all bigdict called!");

		File temp = new File(DictSetting.ROOT_DIR + PATH);

		if (!temp.exists()) {
			Log.d(TAG, "mk dirs called!");
			temp.mkdirs();
		}

		File[] children = temp.listFiles();

		if (children == null) {
			Log.d(TAG, "there is no dict under this dict!");
			isDictLoaded = false;
			return;
		}

		for (int i = 0; i < children.length; i++) {
			File tempFile = children[i];
			if (tempFile == null) {
				continue;
			}

			if (!tempFile.isFile()) {
				continue;
			}

			String filePathName = tempFile.getAbsolutePath();
			if (isDictNeedLoad(filePathName)) {
				String dbMD5 = getMD5FromDB(filePathName);
				String fileMD5 = Util.getFileMD5(filePathName);
				
				// A null stored checksum is accepted, so a row without one still loads.
				if (dbMD5 == null || dbMD5.equals(fileMD5)) {
					// add the file into the bigdict manager
					Log.d(TAG, "the dict : " + filePathName
							+ " loaded! and MD5 = " + dbMD5 + " filemd5 = "
							+ fileMD5);
					DictParser parser = new DictParser(
							tempFile.getAbsolutePath(), tempFile.getName());
					dicts.add(parser);
				} else {
					Log.d(TAG, "the dict : " + filePathName
							+ " was broken, " + "and i will delete the dict"
							+ " and MD5 = " + dbMD5 + " filemd5 = " + fileMD5);
					// The row goes first and then the file, so a later scan finds neither.
					deleteDictRecord(filePathName);
					tempFile.delete();
				}

			} else {
				Log.d(TAG, "the dict : " + filePathName + " is not in use");
			}
		}

		// sort the dicts by dict priority

		sortDictsByPriority();

		isDictLoaded = true;
	
	}

	/**
	 * Name-based entry used by the worker's query branch; an unknown name yields "".
	 */
	public String lookForWord(String queryWord, String dictName) {

		return lookForWord(queryWord, findIndexByName(dictName));
	}

	/**
	 * Only pure-text dictionaries answer; other dictionaries and unknown ids give "".
	 */
	public String queryDefinition(String queryWord, int dictID) {
		int dictIndex = findIndexByID(dictID);

		if (dictIndex == DICT_NOT_FOUND) {
			return "";
		}

		DictParser parser = dicts.get(dictIndex);
		if (parser.isPureText()) {
			return parser.queryDefinition(queryWord);
		}

		return "";
	}

	/**
	 * Returns null when no loaded dictionary has this id.
	 */
	public String[] querySuggest(String queryWord, int dictID) {
		int dictIndex = findIndexByID(dictID);

		if (dictIndex == DICT_NOT_FOUND) {
			return null;
		}
		DictParser parser = dicts.get(dictIndex);

		return parser.querySuggests(queryWord);
	}

	/**
	 * When the id is not loaded or the dictionary is not pure text, the returned entity has only
	 * word set.
	 */
	public YDDict.YDLocalDictEntity queryWord(String queryWord, int dictID) {
		YDDict.YDLocalDictEntity ret = new YDDict.YDLocalDictEntity();
		ret.word = queryWord;

		int dictIndex = findIndexByID(dictID);
		if (dictIndex == DICT_NOT_FOUND) {
			return ret;
		}
		DictParser parser = dicts.get(dictIndex);
		if (parser.isPureText()) {
			return parser.queryWord(queryWord);
		}

		return ret;
	}

	public boolean syncHasTrans(int dictIndex, String queryStr) {
		if (dictIndex >= dicts.size()) {
			return false;
		}
		DictParser parser = dicts.get(dictIndex);

		return parser.hasTrans(queryStr);
	}

	/**
	 * Returns "" for an index past the end.
	 */
	public String syncQueryWord(int dictIndex, String queryWord) {
		if (dictIndex >= dicts.size()) {
			return "";
		}
		DictParser parser = dicts.get(dictIndex);

		if (parser != null) {
			return parser.lookUpWords(queryWord);
		}

		return null;
	}

	// 清除内存记录并不删除数据库的记录
	public void unloadAllDict() {
		// Each parser's destory runs before the list is cleared; provider rows, including isused,
		// are left unchanged.
		for (int i = 0; i < dicts.size(); i++) {
			DictParser parser = dicts.get(i);
			parser.destory();
		}

		dicts.clear();
	}

	/**
	 * Reverse of loadDict: removes the parser and sets isused 0 in the row with this id so later
	 * start-up scans skip the file, which stays on disk.
	 */
	public void unloadDict(int dictID) {
		int index = findIndexByID(dictID);
		if (index == DICT_NOT_FOUND) {
			return;
		}

		DictParser parser = dicts.get(index);
		parser.destory();
		dicts.remove(index);

		// 并将其在数据库中的isUsed位置0

		Cursor c = DictOfflineDictProvider.getInstance().query(
				OfflineDict.Dict.CONTENT_URI, null, "id=?",
				new String[] { String.valueOf(dictID) }, null);

		if (c == null || c.getCount() == 0) {
			if (c != null) {
				c.close();
			}
			return;
		}
		c.moveToFirst();

		// Column 0 feeds the "_id=" update clause, as in loadDict.
		int rowID = c.getInt(0);

		ContentValues values = new ContentValues();

		DatabaseUtils.cursorRowToContentValues(c, values);

		Log.d(TAG, "current values: " + values.toString());

		values.put("isused", DICT_USAGE_UNUSED);

		DictOfflineDictProvider.getInstance().update(OfflineDict.Dict.CONTENT_URI, values,
				"_id=" + rowID, null);

		c.close();
	}

	/**
	 * Worker thread with its own Looper; requests that arrive before its Handler exists wait in
	 * msgCache and are sent in order once run installs the Handler.
	 */
	private class DictBigDictQueryServer extends Thread {

		private Handler handler = null;
		private Handler mainHandler = null;
		private ArrayList<Message> msgCache = null;

		public DictBigDictQueryServer(Handler mainThreadHandler) {
			mainHandler = mainThreadHandler;
			msgCache = new ArrayList<Message>();
		}

		/**
		 * Calls the matching before-callback on the caller's thread, then under the msgCache lock
		 * either caches the message or sends the cache followed by it, so order is kept.
		 */
		public void CreateAndSendMessage(int type, String queryWord,
				String dictName, int dictType, BigDictEventHandler handler) {
			// 词典已加载且参数都为空时不处理
			if (queryWord == null && dictName == null && isDictLoaded) {
				return;
			}

			if (handler != null) {
				switch (type) {
				case OFFLINE_DIC_LOADING_TOKEN:
					handler.beforeLoadDict(type);
					break;
				case OFFLINE_DICT_QUERY_TOKEN:
					handler.beforeQuery(type);
					break;
				default:
					break;
				}

			}

			Message msg = new Message();
			msg.what = type;
			msg.obj = new QueryMessage(queryWord, dictName, dictType, handler);

			synchronized (msgCache) {
				if (!isThreadBegin) {
					msgCache.add(msg);
					Log.d("DictBigDictQueryServer",
							"the thread was not start, the msg will be cached");
				} else {
					for (int i = 0; i < msgCache.size(); i++) {
						this.handler.sendMessage(msgCache.get(i));
						Log.d("DictBigDictQueryServer", "msg " + msgCache.get(i).what+"in the cache was send");
					}
					msgCache.clear();
					Log.d("DictBigDictQueryServer", "send msg " + msg.what);
					this.handler.sendMessage(msg);
				}
			}
		}

		/**
		 * Ends Looper.loop in run; messages still queued are discarded unhandled.
		 */
		public void quit() {
			if (handler != null) {
				handler.getLooper().quit();
				handler = null;
			}
		}

		@Override
		public void run() {
			// Looper.prepare must come before new Handler() so the Handler binds to this thread's
			// looper.
			Looper.prepare();

			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					String result = null;
					boolean isNeedSendToMain = true;
					QueryMessage tmp = (QueryMessage) msg.obj;
					switch (msg.what) {
					case OFFLINE_DIC_LOADING_TOKEN:

						// The first load message scans the whole directory; later ones load only
						// the file path carried in dictName.
						if (!isDictLoaded) {
						
							loadAllOfflineDicts();
						} else {
							// 只加载某一个特定的词典
							String filePathName = tmp.dictName;
							if (filePathName != null) {
								loadDict(filePathName);
							}
						}

						break;
					case OFFLINE_DICT_QUERY_TOKEN:
						String queryWord = tmp.queryWord;
						String dictName = tmp.dictName;

						result = lookForWord(queryWord, dictName);

						break;
					case OFFLINE_DICT_DELETE_TOKEN:
						String dictname = tmp.dictName;
						int dictType = tmp.dictType;
						// dictType holds the id that asyncDeleteOneDict put there.
						result = deleteDict(dictname, dictType);
						break;
					default:
						super.handleMessage(msg);
						isNeedSendToMain = false;
					}

					// Each handled token sends a reply, so a load produces endLoadDict with a null
					// result.
					if (isNeedSendToMain) {
						ResultMessage resultMessage = new ResultMessage(result,
								tmp.getType(), tmp.handler);
						Message sendMessage = new Message();
						sendMessage.what = msg.what;
						sendMessage.obj = resultMessage;
						mainHandler.sendMessage(sendMessage);
					}

				}

			};

			// The flag is set only after handler is assigned, so CreateAndSendMessage can use
			// this.handler once it sees true. Messages sent before that wait in msgCache, and that
			// cache is drained here before the loop starts.
			synchronized (msgCache) {
				isThreadBegin = true;
				for (int i = 0; i < msgCache.size(); i++) {
					handler.sendMessage(msgCache.get(i));
				}
				msgCache.clear();
			}
			Looper.loop();
		}

	}

}
