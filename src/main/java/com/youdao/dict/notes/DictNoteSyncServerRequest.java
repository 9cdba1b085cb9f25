/*
 * Builds the XML body of a word-book sync request in a StringBuilder. The constructor writes the
 * header with the operation name and the two local timestamps. Each insert method then appends
 * action elements, and the ByCursor variants walk a cursor from DictNoteSyncServerDataBaseOperator
 * and close it when done. toString appends the closing tags and returns the text. Request type 0
 * produces an "update" request in which plain add and delete actions are skipped; any other type
 * produces a "commit" request.
 */
package com.youdao.dict.notes;

import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.notes.DictNotes.DictNotesColumns;

public class DictNoteSyncServerRequest {

	/**
	 * Type 0 gives the operation "update"; REQUEST_TYPE_MODIFY_TOKEN (1) gives "commit".
	 */
	public static int REQUEST_TYPE_REFRESH_TOKEN = 0;
	public static final int REQUEST_TYPE_MODIFY_TOKEN = 1;

	private int requestType = 0;

	/**
	 * These two timestamps fill the header and the localTimestamp and remLocalTimestamp elements
	 * of delete actions.
	 */
	private String lastSyncTime = null;
	private String lastRemSyncTime = null;

	private static final String FAKE_REMOVE_ACTION_FORMAT = "<action type=\"del\">"
			+ "<localTimestamp>%s</localTimestamp>" + "<word><![CDATA[y1o0u0d8a4o]]></word></action>";

	/**
	 * The phonetic CDATA holds "[%s]", so a phonetic abc is sent as [abc]; flag is always 1.
	 */
	private static final String MODIFY_ADD_ACTION_FORMAT = "<action type=\"add\">"
			+ "<word><![CDATA[%s]]></word><wordInfo>"
			+ "<phonetic><![CDATA[[%s]]]></phonetic>"
			+ "<trans><![CDATA[%s]]></trans>"
			+ "<tags><![CDATA[%s]]></tags>"
			+ "<addtime>%s</addtime>"
			+ "<flag>1</flag>"
			+ "</wordInfo></action>";

	/**
	 * Same as the plain add plus remInfo: progress is the rem_status integer, and remModifyTime is
	 * the number of seconds since the rem change.
	 */
	private static final String MODIFY_ADD_WITH_REM_ACTION_FORMAT = "<action type=\"add\">"
			+ "<word><![CDATA[%s]]></word><wordInfo>"
			+ "<phonetic><![CDATA[[%s]]]></phonetic>"
			+ "<trans><![CDATA[%s]]></trans>"
			+ "<tags><![CDATA[%s]]></tags>"
			+ "<addtime>%s</addtime>"
			+ "<flag>1</flag>"
			+ "</wordInfo>"
			+ "<remInfo>"
			+ "<progress><![CDATA[%d]]></progress><remModifyTime><![CDATA[%s]]></remModifyTime>"
			+"</remInfo>"
			+"</action>";

	private static final String MODIFY_DELETE_ACTION_FORMAT = "<action type=\"del\">"
			+ "<localTimestamp>%s</localTimestamp><word><![CDATA[%s]]></word></action>";

	private static final String MODIFY_DELETE_ACTION_WITH_REM_INFO_FORMAT = "<action type=\"del\">"
			+ "<localTimestamp>%s</localTimestamp><remLocalTimestamp>%s</remLocalTimestamp><word><![CDATA[%s]]></word></action>";

	/**
	 * Although its type is "add", this action carries progress -1 and no wordInfo;
	 * insertRemActionsByCursor uses it for rows with rem_sync_status 2.
	 */
	private static final String MODIFY_DELETE_REM_INFO_ACTION_FORMAT = "<action type=\"add\">"
			+ "<remLocalTimestamp>%s</remLocalTimestamp><word><![CDATA[%s]]></word>"
			+ "<remInfo><progress>-1</progress></remInfo></action>";

	private static final String REQUEST_END = "</actionlist></request>";

	private static final String REQUEST_BEGIN_FORMAT = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
			+ "<request><type>words</type>"
			+ "<operation>%s</operation>"
			+ "<maxLocalTimestamp>%s</maxLocalTimestamp>"
			+ "<maxRemLocalTimestamp>%s</maxRemLocalTimestamp>"
			+ "<actionlist>";

	public DictNoteSyncServerRequest(String maxLocalTimestamp,
			 String maxRemLocalTimestamp ,int type) {
		lastSyncTime = maxLocalTimestamp;
		lastRemSyncTime = maxRemLocalTimestamp;
		requestType = type;
		buffer = new StringBuilder();
		/**
		 * 首次同步且本地时间戳不为0时，将同步时间置为1
		 */
		if(DictApplication.isFirstTime("is_first_sync", DictApplication.getInstance().getBaseContext())
				&& !lastSyncTime.equals("0")){
			// This runs before the header is appended, so the header and every later action carry
			// the replaced values.
			lastSyncTime = "1";
			lastRemSyncTime = "1";
		}
		// requestType 0 maps to "update"; any other value maps to "commit".
		buffer.append(getBeginString((requestType == 0 ? "update"
				: "commit")));
	}

	private String getAddActionString(String word, String phonetic,
			String trans, String tags, String addTime) {
		return String.format(MODIFY_ADD_ACTION_FORMAT, word, phonetic, trans,
				tags, addTime);
	}

	private String getBeginString(String operation) {
		return String.format(REQUEST_BEGIN_FORMAT, operation, lastSyncTime,lastRemSyncTime);
	}

	private String getDeleteActionString(String word) {
		return String.format(MODIFY_DELETE_ACTION_FORMAT, lastSyncTime, word);
	}

	private String getDeleteActionWithRemInfoString(String word) {
		return String.format(MODIFY_DELETE_ACTION_WITH_REM_INFO_FORMAT,lastSyncTime,lastRemSyncTime ,word);
	}

	private String getDeleteRemActionString(String word) {
		return String.format(MODIFY_DELETE_REM_INFO_ACTION_FORMAT,
				lastRemSyncTime, word);
	}

	private String getFakeRemoveString() {
		return String.format(FAKE_REMOVE_ACTION_FORMAT, lastSyncTime);
	}

	/**
	 * Builds one add action from the current row. created keeps at most its first 10 characters;
	 * for example, 12345678901234 becomes 1234567890. Rows with rem_sync_status 1 or 4 get the
	 * remInfo form, which is appended for every request type. Other rows go through the plain add,
	 * which update requests skip.
	 */
	private void insertAddAction(Cursor cursor) {
		String created = String.valueOf(cursor.getLong(cursor
				.getColumnIndex(DictNotesColumns.CREATED_DATE)));
		if (created.length() > 10) created = created.substring(0, 10);
		int remSyncStatus = cursor.getInt(cursor.getColumnIndex(DictNotesColumns.NOTE_REM_SYNC_STATUS));
		int remStatus = cursor.getInt(cursor.getColumnIndex(DictNotesColumns.NOTE_REM_STATUS));
		String remModifyTime = cursor.getString(cursor.getColumnIndex(DictNotesColumns.REM_UPDATE_TIME));
		String userName = cursor.getString(cursor.getColumnIndex(DictNotesColumns.USER_NAME));
		String word = cursor.getString(cursor.getColumnIndex(DictNotesColumns.WORD));
		// Tags are looked up by the row's own username, which can be empty for unassigned rows.
		String tag = DictApplication.getInstance().getReviewPlanDataBaseOperator().getTagByUserAndWord(word,userName);
		String phonetic = cursor.getString(cursor.getColumnIndex(DictNotesColumns.PHONETIC));
		String trans = cursor.getString(cursor.getColumnIndex(DictNotesColumns.DETAIL));
		trans = trans.replaceAll(" \\u007C ", "  ");
		
		Long remModifyTimeLong = 0L;
		if(!TextUtils.isEmpty(remModifyTime)){
			remModifyTimeLong = Long.parseLong(cursor.getString(cursor.getColumnIndex(DictNotesColumns.REM_UPDATE_TIME)));
		}
		Long remModifySecond = 0L;
		// Seconds since the rem change: with the current time at 50000 ms and a stored value of
		// 20000, the result is 30. When rem_time is empty the stored value counts as 0, so the
		// result is the current time divided by 1000.
		remModifySecond = ( System.currentTimeMillis() - remModifyTimeLong)/1000;
		if(remSyncStatus == 1 
				|| remSyncStatus == 4){
			//有复习信息	
			insertAddActionWithRemInfo(word, phonetic, trans, tag, created,
					remStatus, String.valueOf(remModifySecond));
		}else{
			insertAddAction(word, phonetic, trans, tag, created);
		}
	}

	private void insertDeleteRemAction(String word) {
		buffer.append(getDeleteRemActionString(word));
	}

	/**
	 * 添加不带复习信息的添加
	 * @param word
	 * @param phonetic
	 * @param trans
	 * @param tags
	 * @param addTime
	 */
	public void insertAddAction(String word, String phonetic, String trans,
			String tags, String addTime) {
		// Update requests (type 0) take no plain additions.
		if (requestType == 0) return;
		buffer.append(getAddActionString(word, phonetic, trans, tags, addTime));
	}
	/**
	 * 添加带复习信息的添加
	 * @param word
	 * @param phonetic
	 * @param trans
	 * @param tags
	 * @param addTime
	 * @param remStatus
	 * @param remModifyTime 复习修改至今的秒数
	 */
	public void insertAddActionWithRemInfo(String word, String phonetic,
			String trans, String tags, String addTime ,int remStatus ,String remModifyTime){
		// There is no requestType check here, so remInfo additions also go into update requests.
		buffer.append(String.format(MODIFY_ADD_WITH_REM_ACTION_FORMAT,
				word, phonetic, trans, tags, addTime, remStatus ,remModifyTime));
	}
	/**
	 * @param cursor
	 */
	public void insertAddActionsByCursor(Cursor cursor) {
		// The cursor is closed after the loop, even when it has no rows.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				insertAddAction(cursor);
				cursor.moveToNext();
			}
		}
		if (cursor != null) cursor.close();
	}

	/**
	 * 添加不带复习信息的删除
	 * @param word
	 */
	public void insertDeleteAction(String word) {
		// Update requests (type 0) take no plain deletions.
		if (requestType == 0) return;
		buffer.append(getDeleteActionString(word));
	}

	/**
	 * 添加带复习信息的删除
	 * @param word
	 */
	public void insertDeleteActionWithRemInfo(String word) {
		buffer.append(getDeleteActionWithRemInfoString(word));
	}
	/**
	 * @param cursor
	 */
	public void insertDeleteActionsByCusor(
Cursor cursor) {
		// Rows with a rem_status other than -1 get the delete that carries remLocalTimestamp. Rows
		// with -1 get the plain delete, which update requests drop.
		if (cursor == null)return;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int remStatus = cursor.getInt(cursor.getColumnIndex(DictNotesColumns.NOTE_REM_STATUS));
				String word = cursor.getString(cursor.getColumnIndex(DictNotesColumns.WORD));
				if(remStatus!=-1){
					insertDeleteActionWithRemInfo(word);
				}else{
					insertDeleteAction(word);
				}
				cursor.moveToNext();
			}
		}

		if (cursor != null) cursor.close();
	}

	/**
	 * @param cursor
	 */
	public void insertRemActionsByCursor(
Cursor cursor) {
		if (cursor!=null&&cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Only rows with isdeleted 0 produce an action. rem_sync_status 2 produces a rem
				// removal, and 1 or 4 produces a full add with remInfo through
				// insertAddAction(Cursor); other values are skipped.
				int syncStatus = cursor.getInt(cursor.getColumnIndex(DictNotesColumns.NOTE_REM_SYNC_STATUS));
				int syncRemStatus = cursor.getInt(cursor.getColumnIndex(DictNotesColumns.IS_DELETED));
				String word = cursor.getString(cursor.getColumnIndex(DictNotesColumns.WORD));
				if(syncStatus == 2 
						&&syncRemStatus == 0){
					//需要删除复习
					insertDeleteRemAction(word);
				}
				if((syncStatus == 1 || 
						syncStatus == 4) 
						&& syncRemStatus == 0){
					insertAddAction(cursor);
				}
				cursor.moveToNext();
			}
		}

		if (cursor != null) cursor.close();
	}

	@Override
	public String toString() {
		// Each call appends the closing tags again, so the text is well formed only on the first
		// call, made after all actions have been added.
		buffer.append(REQUEST_END);
		return buffer.toString();
	}

	/**
	 * Created in the constructor before the header is appended.
	 */
	private StringBuilder buffer;
}
