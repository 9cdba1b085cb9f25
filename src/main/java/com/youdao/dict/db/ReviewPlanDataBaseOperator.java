/*
 * Keeps a word notebook's review plan in the notes and note_tag_relations tables, and builds the
 * tag list shown in a picker dialog. Instance state shapes every query: user comes from shared
 * preferences at construction and, when set, adds a username filter; tag, index and tags pick a
 * tag filter; sortMode picks the list order. Each query builder adds "?" placeholders in the same
 * order that getArgs or the calling method supplies values. Review progress is held in rem_status,
 * rem_time (epoch milliseconds stored as text) and rem_sync_status. Many public methods catch
 * exceptions and return a default such as 0, false, null or an empty result.
 */
package com.youdao.dict.db;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.notes.DictNotesProvider;
import com.youdao.dict.review.DictNoteChecker;

import java.util.ArrayList;
import java.util.List;

public class ReviewPlanDataBaseOperator {

	/**
	 * getOrderBy only tests for SORT_BY_SPELL, so any other sortMode value, not just SORT_BY_DATE,
	 * gives date order.
	 */
	public static final int SORT_BY_SPELL = 0;
	public static final int SORT_BY_DATE = 2;
	private static final String ORDER_BY_SPELL = " ORDER BY notes.spell ASC ";
	private static final String ORDER_BY_DATE = " ORDER BY notes.created DESC";
	/**
	 * Used only by the two review-plan query builders, whatever sortMode is set.
	 */
	private static final String ORDER_BY_REM_TIME = " ORDER BY rem_time ASC, notes.created DESC";
	Context mContext;
	DictNotesProvider.DictNotesDatabaseHelper dbHelper;
	/**
	 * Null or empty means queries carry no username filter; initialDataBase loads it and setUser
	 * replaces it.
	 */
	String user = null;
	/**
	 * The current tag filter; null or empty means notes are read without joining
	 * note_tag_relations.
	 */
	String tag = null;
	/**
	 * Set by deleteNote and updateTags so that the next getCurrentTag or getTags call rebuilds the
	 * tag list.
	 */
	boolean needQuertTags = false;
	/**
	 * Written only by getUnTagNotes, so getCount reports the size of the last untagged query.
	 */
	int count = 0;
	int sortMode = SORT_BY_SPELL;
	/**
	 * Built by getTag: the all-tags label first, then each distinct tag, then the untagged label.
	 */
	private String[] tags = null;
	/**
	 * Position in tags chosen by getSelectedTag; getCurrentTag falls back to the all-tags label
	 * when it is out of range.
	 */
	int index = 0;
	
	static final String TAG = "ReviewPlanDataBaseOperator";

	/**
	 * If initialDataBase throws, the error is ignored and user keeps its null default.
	 */
	public ReviewPlanDataBaseOperator(Context context) {
		mContext = context;
		try {
			initialDataBase();
		} catch (Exception e) {

		}
	}

	/**
	 * Selects notes in the plan, which means rem_status above -1. It has one placeholder only when
	 * user is set, matching the arguments getAllNoteInReviewPlan passes. With user "u" it reads
	 * "SELECT * FROM notes WHERE notes.username=? AND isdeleted<>1 AND rem_status >-1 ...".
	 */
	private String buildQueryAllNoteString() {
		StringBuffer query = new StringBuffer();
		query.append("SELECT * FROM ");
		query.append("notes ");
		if(!TextUtils.isEmpty(user)){
			query.append("WHERE ");
			query.append("notes.username=?");
		}
		
		// The username clause may already have opened WHERE, so this condition starts with WHERE
		// only when it did not.
		if (TextUtils.isEmpty(user)) {
			query.append(" WHERE isdeleted<>1 ");
		} else {
			query.append(" AND isdeleted<>1 ");
		}
		query.append(" AND rem_status >-1");
		query.append(" AND isdeleted<>1");
		query.append(ORDER_BY_REM_TIME);
		return query.toString();
	}

	/**
	 * Finds plan notes with rem_status 0, the value the add methods write when the daily limit is
	 * reached; updateNoteRemStatus reads them in rem_time order.
	 */
	private String buildQueryAllNotesWithStatusNone() {
		StringBuffer query = new StringBuffer();
		query.append("SELECT * FROM ");
		query.append("notes ");
		if(!TextUtils.isEmpty(user)){
			query.append("WHERE ");
			query.append("notes.username=?");
		}
		if (TextUtils.isEmpty(user)) {
			query.append(" WHERE isdeleted<>1 ");
		} else {
			query.append(" AND isdeleted<>1 ");
		}
		query.append(" AND rem_status=0");
		query.append(ORDER_BY_REM_TIME);
		return query.toString();
	}

	/**
	 * The projection must have at least one entry, because its last element is appended after the
	 * loop; {"a","b"} gives "SELECT a, b ". The placeholders come tag first, then user, which is
	 * the order getArgs returns.
	 */
	private String buildQueryNoteString(String[] projectionString) {
		StringBuffer query = new StringBuffer();
		query.append("SELECT ");
		if (projectionString != null) {
			int i = 0;
			for (i = 0; i < projectionString.length - 1; i++) {
				query.append(projectionString[i] + ", ");
			}
			query.append(projectionString[i] + " ");
		} else {
			query.append("* ");
		}
		if (TextUtils.isEmpty(tag)) {
			query.append("FROM notes ");
		} else {
			// The tag join matches on word here, and on username further down, so a relation row
			// counts only for the note owner's tag.
			query.append("FROM notes, note_tag_relations ");
			query.append("WHERE notes.word=note_tag_relations.word ");
			query.append("AND note_tag_relations.tag=?");
		}
		if (!TextUtils.isEmpty(user)) {
			if (!TextUtils.isEmpty(tag)) {
				query.append("AND notes.username=?");
			} else {
				query.append("WHERE ");
				query.append("notes.username=?");
			}
		}
		// WHERE is opened here only if neither the tag nor the user clause opened it already.
		if (TextUtils.isEmpty(user) && TextUtils.isEmpty(tag)) {
			query.append(" WHERE isdeleted<>1 ");
		} else {
			query.append(" AND isdeleted<>1 ");
			if (!TextUtils.isEmpty(tag)) {
				query.append(" AND note_tag_relations.username=notes.username ");
			}
		}
		query.append(getOrderBy());
		return query.toString();
	}

	/**
	 * Lists distinct tag names, for one user when user is set, otherwise across all rows.
	 */
	private String buildQueryTagString() {
		StringBuffer query = new StringBuffer();
		query.append("SELECT DISTINCT (");
		query.append("tag");
		query.append(") FROM ");
		query.append("note_tag_relations");
		if (!TextUtils.isEmpty(user)) {
			query.append(" WHERE username = ?");
		}
		return query.toString();
	}

	/**
	 * Selects notes whose word appears in no note_tag_relations row at all; the subquery has no
	 * username condition. The only placeholder is the optional user.
	 */
	private String buildUnTagQueryString(String[] projectionString) {
		StringBuffer query = new StringBuffer();
		query.append("SELECT ");
		if (projectionString != null) {
			int i = 0;
			for (i = 0; i < projectionString.length - 1; i++) {
				query.append(projectionString[i] + ", ");
			}
			query.append(projectionString[i] + " ");
		} else {
			query.append("* ");
		}
		query.append("FROM notes");
		query.append(" WHERE word NOT IN ( SELECT word FROM note_tag_relations) ");
		if (!TextUtils.isEmpty(user)) {
			query.append(" AND notes.username=?");
		}
		query.append(" AND isdeleted<>1 ");
		query.append(getOrderBy());
		return query.toString();
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	private Cursor getAllNoteInReviewPlan() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(TextUtils.isEmpty(user)){
			return db.rawQuery(buildQueryAllNoteString(), null);
		}else{
			return db.rawQuery(buildQueryAllNoteString(), new String[]{user});
		}

	}

	/**
	 * Returns null when neither filter is set, which rawQuery accepts for SQL without
	 * placeholders. The tag comes before the user, so tag "t" and user "u" give {"t","u"}, and
	 * user alone gives {"u"}.
	 */
	private String[] getArgs() {
		int count = 0;
		boolean argTag = false;
		boolean argUser = false;
		if (!TextUtils.isEmpty(tag)) {
			count++;
			argTag = true;
		}
		if (!TextUtils.isEmpty(user)) {
			count++;
			argUser = true;
		}
		if (count == 0) {
			return null;
		}
		String[] selectionArgs = new String[count];
		count = 0;
		if (argTag) {
			selectionArgs[count++] = tag;
		}
		if (argUser) {
			selectionArgs[count++] = user;
		}
		return selectionArgs;
	}

	private SQLiteDatabase getDataBase(boolean write) {
		if (write) {
			return dbHelper.getWritableDatabase();
		} else {
			return dbHelper.getReadableDatabase();
		}
	}

	/**
	 * Returns null for an empty word; otherwise the caller must close the cursor. Only the first
	 * matching row is read by the callers.
	 */
	private Cursor getNoteByWord(final SQLiteDatabase db, final String word) {
		if (TextUtils.isEmpty(word))
			return null;
		StringBuffer query = new StringBuffer();
		query.append("SELECT * FROM ").append("notes").append(" WHERE ").append("word = ?");
		Cursor cursor = null;
		if (TextUtils.isEmpty(user)) {
			cursor = db.rawQuery(query.toString(), new String[] { word });
		} else {
			query.append(" AND username=?");
			cursor = db.rawQuery(query.toString(), new String[] { word, user });
		}
		return cursor;
	}

	/**
	 * Returns -1 when no note matches the word, or the user filter excludes it.
	 */
	private int getNoteID(String word) {
		SQLiteDatabase db = getDataBase(false);
		int id = -1;
		Cursor cursor = getNoteByWord(db, word);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			id = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return id;
	}

	private Cursor getNotes() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectionArg = getArgs();
		return db.rawQuery(buildQueryNoteString(DictNotesProvider.REVIEW_PLAN_PROJECTTION), selectionArg);
	}

	private String getOrderBy() {
		if (sortMode == SORT_BY_SPELL) {
			return ORDER_BY_SPELL;
		}
		return ORDER_BY_DATE;
	}

	/**
	 * deleted starts at 2 to mark that no row was read. When no row matches, or the stored
	 * isdeleted is itself 2, the method reports status 1.
	 */
	private int getReviewPlanSyncStatus(SQLiteDatabase db, int noteId) {
		int result = 1;
		int deleted = 2;
		StringBuffer query = new StringBuffer();
		query.append("SELECT ");
		query.append("rem_sync_status , isdeleted FROM ");
		query.append("notes WHERE _id= ?");
		Cursor cursor = null;
		if (!TextUtils.isEmpty(user)) {
			query.append(" AND username =?");
			cursor = db.rawQuery(query.toString(), new String[] { String.valueOf(noteId), user });
		} else {
			cursor = db.rawQuery(query.toString(), new String[] { String.valueOf(noteId) });
		}
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			result = cursor.getInt(cursor.getColumnIndex("rem_sync_status"));
			deleted = cursor.getInt(cursor.getColumnIndex("isdeleted"));
		}
		if (cursor != null) {
			cursor.close();
		}
		if (deleted == 2) {
			result = 1;
		}
		return result;
	}

	/**
	 * The local array hides the field and is assigned at the end, so the field stays null if the
	 * query throws. With tags "a" and "b" the result is [all-tags label, "a", "b", untagged
	 * label], sized row count + 2.
	 */
	private void getTag() {
		tags = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		if (TextUtils.isEmpty(user)) {
			cursor = db.rawQuery(buildQueryTagString(), null);
		} else {
			cursor = db.rawQuery(buildQueryTagString(), new String[] { user });
		}
		String[] tags = null;
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			// first entry is "all tags", last entry is "untagged"
			tags = new String[2 + cursor.getCount()];
			int i = 0;
			tags[i++] = Util.getString(R.string.all_tag_note);
			int columnIndex = cursor.getColumnIndex("tag");
			// Only one column is selected, so index 0 is used if the name lookup fails.
			columnIndex = columnIndex < 0 ? 0 : columnIndex;
			String tag = cursor.getString(columnIndex);
			tags[i++] = tag;
			// Checks isLast before moving, so each remaining row is read once and the untagged
			// label is appended right after the last one.
			for (;;) {
				if (cursor.isLast()) {
					tags[i++] = Util.getString(R.string.un_tag_note);
					break;
				}
				cursor.moveToNext();
				tag = cursor.getString(columnIndex);
				tags[i++] = tag;
			}

		} else {
			tags = new String[2];
			int i = 0;
			tags[i++] = Util.getString(R.string.all_tag_note);
			tags[i++] = Util.getString(R.string.un_tag_note);
		}

		if (cursor != null) {
			cursor.close();
		}

		this.tags = tags;
	}

	/**
	 * Clears tag first, so getArgs yields at most the user, which matches the single optional
	 * placeholder in buildUnTagQueryString.
	 */
	private Cursor getUnTagNotes() {
		setTag(null);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(buildUnTagQueryString(DictNotesProvider.REVIEW_PLAN_PROJECTTION), getArgs());
		if (cursor != null) {
			count = cursor.getCount();
		}
		return cursor;
	}

	/**
	 * The "preUser" preference defaults to "", which leaves all queries without a username filter.
	 */
	private void initialDataBase() {
		dbHelper = new DictNotesProvider.DictNotesDatabaseHelper();
		SharedPreferences settings = mContext.getSharedPreferences("DictNotesListPRE", Context.MODE_PRIVATE);
		user = settings.getString("preUser", "");
	}

	private Cursor rawQuery(String sql, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * Updates by _id, restricted to the current user when one is set.
	 */
	private void updateNote(final SQLiteDatabase db, ContentValues values, int noteId) {
		if (!TextUtils.isEmpty(user)) {
			db.update("notes", values, "username=? AND _id=?", new String[] { user, String.valueOf(noteId) });
		} else {
			db.update("notes", values, "_id=?", new String[] { String.valueOf(noteId) });
		}
	}

	/**
	 * Puts every non-deleted note of the user into the plan with rem_status 0, rem_sync_status 1
	 * and rem_time set 5 × 60 × 1000 = 300000 ms before now. updateNoteRemStatus then promotes as
	 * many as the daily limit allows to status 1.
	 */
	public void addAllNoteIntoPlan() {
		ContentValues values = new ContentValues();
		long remToday = System.currentTimeMillis() - 60 * 1000 * 5;
		values.put("rem_status", 0);
		values.put("rem_time", String.valueOf(remToday));
		values.put("rem_sync_status", 1);
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (!TextUtils.isEmpty(user)) {
				db.update("notes", values, "isdeleted<>1 AND username=?", new String[] { user });
			} else {
				db.update("notes", values, "isdeleted<>1", null);
			}

			updateNoteRemStatus();
		} catch (Exception e) {

		}
	}

    /**
     * Under the daily limit the note gets rem_status 1 and the daily counter goes up; otherwise it
     * gets 0, which updateNoteRemStatus can promote later. rem_time is set to the current time.
     */
    public void addNoteIntoReviewPLan(int noteId){
        ContentValues values = new ContentValues();
        long currentTime = System.currentTimeMillis();
        int remStatus = 0;
        if(DictApplication.getInstance().isUnderDaliyLimit()) {
            remStatus = 1;
            DictApplication.getInstance().increaseAddNewNoteCount();
        }
        values.put("rem_status", remStatus);
        values.put("rem_time", String.valueOf(currentTime));
        values.put("rem_sync_status", 1);
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            updateNote(db, values, noteId);
        } catch (Exception e) {

        }
    }

    /**
     * Each id is updated through its own call, so one failing update does not stop the rest.
     */
    public void addNoteListIntoReviewPlan(List<Integer> noteIds){
        for(int i =0 ; i < noteIds.size();i++){
            addNoteIntoReviewPLan(noteIds.get(i));
        }
    }
    /**
     * Copies the tag relations of preAccount that newAccount does not already have, rewriting
     * username to newAccount. _id is removed so that insert assigns a new one. All inserts run in
     * one transaction.
     */
    public void addTagsToPreAccount(String preAccount,String newAccount){
		try{
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// tag relations of the first account that the second account does not have yet
			Cursor cursor = rawQuery("select * from note_tag_relations A where username =? "+" and not exists( select * from note_tag_relations B where username=? and A.word=B.word and A.tag=B.tag)", new String[]{preAccount,newAccount});
			if(cursor == null || cursor.getCount() == 0){
				return;
			}
			cursor.moveToFirst();
			db.beginTransaction();
			while(!cursor.isAfterLast()){
				ContentValues contentValues = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
				contentValues.remove("_id");
				contentValues.remove("username");
				contentValues.put("username", newAccount);
				db.insert("note_tag_relations", "word", contentValues);
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}catch(Exception e){
		}
    }

    /**
     * True when any non-deleted note, for the user if set, has rem_status above 0. The finally
     * block closes the cursor even after the early return.
     */
    public boolean alreadyHaveReviewPlan() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String query = "SELECT * FROM notes WHERE rem_status>? AND isdeleted<>1";
            if (!TextUtils.isEmpty(user)) {
                query += " AND username=?";
                cursor = db.rawQuery(query, new String[]{String.valueOf(0), user});
            } else {
                cursor = db.rawQuery(query, new String[]{String.valueOf(0)});
            }

            if(null != cursor)
            return cursor.getCount() > 0;

            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if(null != cursor)
            try {
                cursor.close();
            } catch (Exception igr) {
            }
        }
    }

	public void closeDataBase() {
		try {
			this.dbHelper.close();
		} catch (Exception e) {
		}
	}

	/**
	 * With user set, way 2 deletes the row and any other way marks it isdeleted=1. The word's tag
	 * relations are then removed, only for the current tag if one is set. Without a user the
	 * method returns before touching relations. needQuertTags is set so the tag list is rebuilt
	 * next time.
	 */
	public void deleteNote(long noteId, int way, String word) {
		needQuertTags = true;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if(!TextUtils.isEmpty(user)){
				if (way == 2) {
					db.delete("notes", "_id = ? AND username=?", new String[] { String.valueOf(noteId), user });
				} else {
					ContentValues contentValues = new ContentValues();
					contentValues.put("isdeleted", 1);
					db.update("notes", contentValues, "_id = ? AND username=?", new String[] { String.valueOf(noteId), user });
				}
			}else{
				if (way == 2) {
					db.delete("notes", "_id = ?", new String[] { String.valueOf(noteId) });
				}
			}
			if (TextUtils.isEmpty(user)) {
				return;
			}
			if (!TextUtils.isEmpty(tag)) {
				db.delete("note_tag_relations", "word = ? AND username = ? AND tag = ? ", new String[] { word, user, tag });
			} else {
				db.delete("note_tag_relations", "word= ? AND username = ?", new String[] { word, user });
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Sync status 1 becomes rem_status -1 with sync 0, and 3 or 4 becomes -1 with sync 2. For any
	 * other status values stays empty; SQLiteDatabase.update throws on empty values, the catch
	 * swallows it, and the row is unchanged.
	 */
	public void deleteNoteFromReviewPlan(int noteId) {
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			int reviewPlanSyncStatus = getReviewPlanSyncStatus(db, noteId);
			ContentValues values = new ContentValues();
			if (reviewPlanSyncStatus == 1) {
				values.put("rem_status", -1);
				values.put("rem_sync_status", 0);
			} else if (reviewPlanSyncStatus == 3 || reviewPlanSyncStatus == 4) {
				values.put("rem_status", -1);
				values.put("rem_sync_status", 2);
			}
			updateNote(db, values, noteId);
		} catch (Exception e) {
		}
	}
	
	
    /**
     * Removes the notes one by one, each with its own error handling.
     */
    public void deleteNoteListFromReviewPlan(List<Integer> noteIds){
        for(int i =0 ; i < noteIds.size();i++){
            deleteNoteFromReviewPlan(noteIds.get(i));
        }
    }

	/**
	 * Lowers rem_status by one but never below 1, so 3 becomes 2 while 1 or 0 becomes 1. rem_time
	 * is reset to now, and sync status 3 becomes 4.
	 */
	public void forget(String word) {
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = getNoteByWord(db, word);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				int remStatus = cursor.getInt(cursor.getColumnIndex("rem_status"));
				int noteId = cursor.getInt(cursor.getColumnIndex("_id"));
				int reviewPlanSyncStatus = cursor.getInt(cursor.getColumnIndex("rem_sync_status"));
				remStatus = remStatus - 1 < 1 ? 1 : remStatus - 1;
				ContentValues values = new ContentValues();
				values.put("rem_status", remStatus);
				values.put("rem_time", String.valueOf(System.currentTimeMillis()));
				if (reviewPlanSyncStatus == 3) {
					values.put("rem_sync_status", 4);
				}
				updateNote(db, values, noteId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds the tag list, then resolves the selected entry. The untagged label routes to
	 * getUnTagNotes, and the all-tags label clears tag so getNotes runs without the join.
	 */
	public Cursor getAllNotes() {
		getTag();
		tag = getCurrentTag();
		if (!TextUtils.isEmpty(tag) && tag.equals(Util.getString(R.string.un_tag_note))) {
			return getUnTagNotes();
		}
		if (!TextUtils.isEmpty(tag) && tag.equals(Util.getString(R.string.all_tag_note))) {
			tag = null;
		}
		return getNotes();
	}

	/**
	 * A null or -1 rem_status means the note is not in the plan. The caller owns the cursor; null
	 * is returned on failure.
	 */
	public Cursor getAllNotesNotInReviewPlan() {
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("notes");
			qb.setProjectionMap(DictNotesProvider.notesProjectionMap);
			// Not in the plan: rem_status -1, or none yet in a database from before the plan.
			String selection = "isdeleted<>1 AND (rem_status IS NULL OR rem_status=-1)";
			String[] selectionArgs = null;
			if (!TextUtils.isEmpty(user)) {
				selection += " AND username=?";
				selectionArgs = new String[] { user };
			}
			Cursor cursor = qb.query(db, DictNotesProvider.REVIEW_PLAN_PROJECTTION, selection, selectionArgs, null, null, null);
			return cursor;

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reflects only the most recent getUnTagNotes call.
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Reloads tags first when needQuertTags is set. A null list or an out-of-range index gives the
	 * all-tags label.
	 */
	public String getCurrentTag() {
		if (needQuertTags) {
			getTag();
			needQuertTags = false;
		}
		if (tags == null) {
			return Util.getString(R.string.all_tag_note);
		}
		if (index > tags.length - 1 || index < 0) {
			return Util.getString(R.string.all_tag_note);
		}
		return tags[index];
	}

	/**
	 * Asks DictNoteChecker.isNeedReview for each plan row's status and time. rem_time is parsed
	 * from text, so a non-numeric value throws and the count gathered so far is returned.
	 */
	public int getNeedToReviewCount() {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = getAllNoteInReviewPlan();
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				int remStatus = cursor.getInt(cursor.getColumnIndex("rem_status"));
				long remTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("rem_time")));
				boolean needToReview = DictNoteChecker.isNeedReview(remStatus, remTime);
				if (needToReview) {
					count++;
				}
				// Tests isLast before moving, so every row after the first is visited exactly
				// once.
				for (;;) {
					if (cursor.isLast()) {
						break;
					}
					cursor.moveToNext();
					remStatus = cursor.getInt(cursor.getColumnIndex("rem_status"));
					remTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("rem_time")));
					needToReview = DictNoteChecker.isNeedReview(remStatus, remTime);
					if (needToReview) {
						count++;
					}

				}

			}

		} catch (Exception e) {
		}  finally {
            if(null != cursor){
                try {
                    cursor.close();
                } catch (Exception igr) {

                }
            }
        }

		return count;
	}

	/**
	 * Walks the rows the same way as getNeedToReviewCount but collects the words that need review,
	 * in rem_time order. An exception stops the walk and returns the words gathered so far.
	 */
	public List<String> getNeedToReviewList() {
		Cursor cursor = null;
		List<String> words = new ArrayList<String>();
		try {
			cursor = getAllNoteInReviewPlan();
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				int remStatus = cursor.getInt(cursor.getColumnIndex("rem_status"));
				long remTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("rem_time")));
				String word = cursor.getString(cursor.getColumnIndex("word"));
				boolean needToReview = DictNoteChecker.isNeedReview(remStatus, remTime);
				if (needToReview) {
					words.add(word);
				}
				for (;;) {
					if (cursor.isLast()) {
						break;
					}
					cursor.moveToNext();
					remStatus = cursor.getInt(cursor.getColumnIndex("rem_status"));
					remTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("rem_time")));
					word = cursor.getString(cursor.getColumnIndex("word"));
					needToReview = DictNoteChecker.isNeedReview(remStatus, remTime);
					if (needToReview) {
						words.add(word);
					}

				}

			}

		} catch (Exception e) {
		} finally {
            if(null != cursor){
                try {
                    cursor.close();
                } catch (Exception igr) {

                }
            }
        }
		return words;

	}

	/**
	 * With user set, counts that user's non-deleted notes. Any failure leaves the result at 0.
	 */
	public int getNoteCount() {

		int count = 0;
		Cursor cursor = null;
		try {
			if(!TextUtils.isEmpty(user)){
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery("SELECT word FROM notes WHERE isdeleted<>1 AND username =? ", new String[] { user });
			}else{
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery("SELECT word FROM notes WHERE isdeleted<>1 AND (username=? OR username is null OR username=\"\")", null);
			}
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
		} finally {
            if(null != cursor)
            try {
                cursor.close();
            } catch (Exception igr) {

            }
        }
		return count;
	}

	/**
	 * The dialog items come from the operator held by DictApplication, while each click index is
	 * resolved against this instance's tags through getSelectedTag.
	 */
	public Dialog getSelectTagDialog(Context context, final TagPickCallBack callBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.choose_tag);
		builder.setItems(DictApplication.getInstance().getReviewPlanDataBaseOperator().getTags(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String selectedTag = getSelectedTag(which);
				callBack.pickTag(selectedTag);
			}
		});
		return builder.create();
	}

	/**
	 * Stores both index and tag for later queries. An out-of-range index returns null and leaves
	 * state unchanged.
	 */
	public String getSelectedTag(int index) {
		if (tags != null && index >= 0 && index < tags.length) {
			this.index = index;
			tag = tags[index];
			return tags[index];
		}
		return null;
	}

	public int getSortMode() {
		return sortMode;
	}

	/**
	 * Joins the word's distinct tags with ";", for example "a;b". It returns "" when user or word
	 * is empty, when no row matches, or on error. The user parameter hides the field.
	 */
	public String getTagByUserAndWord(String word, String user) {
		String tag = "";
		if (TextUtils.isEmpty(user) || TextUtils.isEmpty(word)) {
			return tag;
		}
		StringBuffer query = new StringBuffer();
		query.append("SELECT DISTINCT (");
		query.append("tag");
		query.append(") FROM ");
		query.append("note_tag_relations");
		query.append(" WHERE username = ? and word = ? ");

		Cursor cursor = null;
		try {
			cursor = rawQuery(query.toString(), new String[] { user, word });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
				while (cursor.moveToNext()) {
					String t = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
					tag += ";" + t;
				}
			}
		} catch (Exception e) {
			tag = "";
		} finally {
            if(null != cursor){
                try {
                    cursor.close();
                } catch (Exception igr) {

                }
            }
        }
		return tag;
	}

	/**
	 * Loads the tag list lazily; it can still return null if getTag throws.
	 */
	public String[] getTags(){
		if(needQuertTags||tags==null){
			needQuertTags = false;
			try{
				getTag();
			}catch(Exception e){
				
			}
		}
		return tags;
	}
	
	/**
	 * True when any note of the user has an isdeleted value other than 0; errors give false.
	 */
	public boolean hasUnSyncNote() {
		int count = 0;
		Cursor cursor = null;
		try {
			if(!TextUtils.isEmpty(user)){
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery("SELECT word FROM notes WHERE isdeleted<>0 AND username =? ", new String[] { user });
			}else{
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery("SELECT word FROM notes WHERE isdeleted<>0 AND (username=? OR username is null OR username=\"\")", null);
			}
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
		} finally {
            if(null != cursor)
            try {
                cursor.close();
            } catch (Exception igr) {

            }
        }
		if(count>0)return true;
		return false;
	}

	/**
	 * Raises rem_status by one with no upper bound, so 2 becomes 3. rem_time is set to now, and
	 * sync status 3 becomes 4.
	 */
	public void remeber(String word) {
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = getNoteByWord(db, word);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				int remStatus = cursor.getInt(cursor.getColumnIndex("rem_status"));
				int noteId = cursor.getInt(cursor.getColumnIndex("_id"));
				int reviewPlanSyncStatus = cursor.getInt(cursor.getColumnIndex("rem_sync_status"));
				ContentValues values = new ContentValues();
				values.put("rem_status", remStatus + 1);
				values.put("rem_time", String.valueOf(System.currentTimeMillis()));
				if (reviewPlanSyncStatus == 3) {
					values.put("rem_sync_status", 4);
				}
				updateNote(db, values, noteId);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Returns the username that owns the most notes, or "" when the table is empty. Errors while
	 * reading the row are printed, but an exception from the query itself is not caught here.
	 */
	public String restoreBackupUser() {
		Cursor cursor = null;
		try {
			// the user that owns the most notes
			StringBuffer query = new StringBuffer();
			query.append("SELECT ").append("username").append(" from ").append("notes")
					.append(" group by ").append("username").append(" order by count(").append("username")
					.append(") desc");
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(query.toString(), null);
			try {
				if (cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return "";
	}

	/**
	 * Takes effect on the next list query through getOrderBy.
	 */
	public void setOrderByMode(int sortMode) {
		this.sortMode = sortMode;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Replaces the preference value; an empty value removes the username filter from later
	 * queries.
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Finds the note by the "word" entry in values, under the user filter, and writes all of
	 * values to it. Nothing happens when the word is empty or no note matches.
	 */
	public void updateNote(ContentValues values) {
		String word = values.getAsString("word");
		if (!TextUtils.isEmpty(word)) {
			try {
				SQLiteDatabase db = null;
				int noteId = getNoteID(word);
				if (noteId != -1) {
					db = getDataBase(true);
					updateNote(db, values, noteId);
				}
			} catch (Exception e) {
				return;
			}
		}
	}

	/**
	 * Promotes status-0 plan notes to rem_status 1 with sync status 4, in rem_time order. The
	 * daily limit is checked before each note and the counter rises per note, so the loop stops at
	 * the first refusal. Each row is copied back with its own columns before the two overrides.
	 */
	public void updateNoteRemStatus() {
		Cursor cursor = null;
		try {
			String[] selectionArgs = TextUtils.isEmpty(user) ? null : new String[] { user };
			cursor = rawQuery(buildQueryAllNotesWithStatusNone(), selectionArgs);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			DictApplication dictApplication = DictApplication.getInstance();
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					if(!dictApplication.isUnderDaliyLimit())
						break;
					dictApplication.increaseAddNewNoteCount();
					int noteId = cursor.getInt(cursor.getColumnIndex("_id"));
					ContentValues contentValues = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(cursor, contentValues);
					contentValues.remove("_id");
					contentValues.put("rem_status", 1);
					contentValues.put("rem_sync_status", 4);
					updateNote(db, contentValues, noteId);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
		} finally {
            if(null != cursor)
            try {
                cursor.close();
            } catch (Exception igr) {

            }
        }
	}

	/**
	 * Only marks the list stale; the reload happens on the next getTags or getCurrentTag call.
	 */
	public void updateTags() {
		needQuertTags = true;
	}

	/**
	 * Receives the tag chosen in getSelectTagDialog, or null when the index fell outside tags.
	 */
	public interface TagPickCallBack {

		void pickTag(String tag);
	}
}
