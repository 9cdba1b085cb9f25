/*
 * Copies word-book rows between accounts and maintains the sync flags of the notes table through
 * DictNotesProvider, scoped to the current account userID. Rows carry an isdeleted code from
 * DictNotesState and a rem_sync_status code. Several queries treat rows whose username is null or
 * empty as belonging to the current account, until resetOperationStatus assigns them to it. The
 * count and query methods supply the data for a sync request, and resetOperationStatus and
 * updateUser record a finished sync. Cursors returned by the query methods are left open for the
 * caller to close.
 */
package com.youdao.dict.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.notes.DictNotes.DictNotesColumns;
import com.youdao.dict.notes.DictNotes.DictNotesState;

public class DictNoteSyncServerDataBaseOperator {

    private Context mContext = null;
    /**
     * Source account for addWordsToPreAccount; when empty, rows of every named account qualify as
     * the source.
     */
    private String preUser;

    /**
     * Account that every query and write in this class is scoped to.
     */
    private String userID;

    public DictNoteSyncServerDataBaseOperator(Context context, String currentUser, String preUser) {
        this.mContext = context;
        this.userID = currentUser;
        this.preUser = preUser;
    }

    /**
     * Copies into userID every non-deleted word it does not already have. With an empty preUser
     * the source is rows of any non-empty username; otherwise it is only preUser's rows. Each copy
     * is inserted with username userID and isdeleted 2 (DictNotesState.ADD), so the next sync
     * uploads it as an addition. Tags are copied only when preUser is set.
     */
    public void addWordsToPreAccount() {
        Cursor cursor = null;
        // The whole SQL statement is passed as the selection of NOTES_RAW_URI. The NOT EXISTS
        // clause has no isdeleted filter, so it also skips words that userID holds as deleted
        // rows.
        if (TextUtils.isEmpty(preUser)) {
            cursor = DictNotesProvider.getInstance().query(
                    DictNotes.DictNotesColumns.NOTES_RAW_URI,
                    null,
                    "select * from notes A where isdeleted<>1 and (username is not null and username<>\"\")"
                            + " and not exists( select * from notes B where username=? and A.word=B.word)",
                    new String[]{userID},
                    null);
        } else {
            cursor = DictNotesProvider
                    .getInstance()
                    .query(DictNotes.DictNotesColumns.NOTES_RAW_URI,
                            null,
                            "select * from notes A where isdeleted<>1 and username =? "
                                    + " and not exists( select * from notes B where username=? and A.word=B.word)",
                            new String[]{preUser, userID},
                            null);
        }

        // One ContentValues is reused for every row. cursorRowToContentValues rewrites every
        // column of the current row, and the lines below then override the username and isdeleted
        // values and drop _id.
        ContentValues destValues = new ContentValues();
        if (cursor != null) {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so no row is
            // inserted.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DatabaseUtils.cursorRowToContentValues(cursor, destValues);
                destValues.put(DictNotesColumns.USER_NAME, userID);
                destValues.put("isdeleted", 2);
                // Dropping _id lets the insert assign a fresh key instead of reusing the source
                // row's key.
                destValues.remove("_id");
                DictNotesProvider.getInstance().insert(
                        DictNotesColumns.CONTENT_URI, destValues);
                cursor.moveToNext();
            }
            cursor.close();
        }
        if (!TextUtils.isEmpty(preUser)) {
            DictApplication.getInstance().getReviewPlanDataBaseOperator().addTagsToPreAccount(preUser, userID);
        }
    }

    /**
     * Counts pending work for userID and unassigned rows as the sum of two counts: rows whose
     * isdeleted is not 0, and rows whose rem_sync_status is 1, 2 or 4. A row that is in both sets
     * is counted twice; for example, a new word (isdeleted 2) with rem_sync_status 1 adds 2.
     */
    public int getNumberOfWordsUnSynced() {
        int n = 0;
        // 新加的和被删除的单词数
        Cursor cursor = DictNotesProvider
                .getInstance()
                .query(DictNotesColumns.CONTENT_URI,
                        new String[]{DictNotesColumns.WORD},
                        DictNotesColumns.IS_DELETED + "<>0" + " AND (" + DictNotesColumns.USER_NAME + "=? OR " + DictNotesColumns.USER_NAME + " is null OR " + DictNotesColumns.USER_NAME + "=\"\"" + ")", new String[]{userID}, null);

        if (cursor != null) {
            n += cursor.getCount();
            cursor.close();
            cursor = null;
        }

        // 复习计划相关
        // 复习信息有待同步的单词
        cursor = DictNotesProvider
                .getInstance()
                .query(
                        DictNotesColumns.CONTENT_URI,
                        new String[]{DictNotesColumns.WORD},
                        "("
                                + DictNotesColumns.NOTE_REM_SYNC_STATUS
                                + "=? OR "
                                + DictNotesColumns.NOTE_REM_SYNC_STATUS
                                + "=? OR "
                                + DictNotesColumns.NOTE_REM_SYNC_STATUS
                                + "=? ) AND (" + DictNotesColumns.USER_NAME + "=? OR " + DictNotesColumns.USER_NAME + " is null OR " + DictNotesColumns.USER_NAME + "=\"\"" + ")",
                        new String[]{String.valueOf(1), String.valueOf(4), String.valueOf(2), userID},
                        null);

        if (cursor != null) {
            n += cursor.getCount();
            cursor.close();
            cursor = null;
        }

        return n;
    }


    /**
     * True when getNumberOfWordsUnSynced finds any pending row, so both of its queries run on
     * every call.
     */
    public boolean isNeedSecondSync() {
        if (getNumberOfWordsUnSynced() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param word
     * @return new state of WORD, DictNotesState.DELETED /ADD /MOD /
     *         NONE
     */
    public int queryOperationStatus(String word) {
        // Stays 0 (DictNotesState.NONE) when no row matches the word.
        int state = 0;
        Cursor cursor = DictNotesProvider.getInstance().query(
                DictNotesColumns.CONTENT_URI,
                null,
                DictNotesColumns.WORD + "=? AND (" + DictNotesColumns.USER_NAME + "=? OR " + DictNotesColumns.USER_NAME + " is null OR " + DictNotesColumns.USER_NAME + "=\"\"" + ")",
                new String[]{word, userID},
                null);

        // Only the first matching row is read. Its isdeleted code is returned, except that 0
        // becomes MOD (3) when rem_sync_status is 1 or 2; for example, isdeleted 0 with
        // rem_sync_status 2 yields 3. A rem_sync_status of 4 does not cause this change.
        if (cursor.moveToFirst()) {
            state = cursor
                    .getInt(cursor.getColumnIndex(DictNotesColumns.IS_DELETED));
            int syncStatus = cursor.getInt(cursor
                    .getColumnIndex(DictNotesColumns.NOTE_REM_SYNC_STATUS));
            // 单词未改动但复习信息有待同步时，视为修改
            if (state == 0
                    && (syncStatus == 1 || syncStatus == 2)) {
                state = DictNotesState.MOD;
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return state;
    }

    /**
     * Returns rows of userID or unassigned rows whose rem_sync_status is neither 0 nor 3, which
     * covers the values 1, 2 and 4 that insertRemActionsByCursor acts on.
     */
    public Cursor queryRemStatusChangedWords() {
        return DictNotesProvider
                .getInstance()
                .query(DictNotesColumns.CONTENT_URI,
                        null,
                        DictNotesColumns.NOTE_REM_SYNC_STATUS
                                + "<>0"
                                + " AND "
                                + DictNotesColumns.NOTE_REM_SYNC_STATUS
                                + "<>3"
                                + " AND (" + DictNotesColumns.USER_NAME + "=? OR " + DictNotesColumns.USER_NAME + " is null OR " + DictNotesColumns.USER_NAME + "=\"\"" + ")",
                        new String[]{userID},
                        null);
    }


    /**
     * Reads the userID row from the user table behind USER_URI; updateUser uses its row count to
     * choose between update and insert.
     */
    public Cursor queryUser() {
        Cursor cursor = DictNotesProvider.getInstance().query(
                DictNotes.DictNotesColumns.USER_URI, null, DictNotesColumns.USER_NAME + "=?",
                new String[]{userID}, null);
        return cursor;
    }

    /**
     * Returns rows with isdeleted 2 (DictNotesState.ADD) that belong to userID or are unassigned.
     */
    public Cursor queryWordsNeedToAdd() {
        return DictNotesProvider
                .getInstance()
                .query(DictNotesColumns.CONTENT_URI,
                        null,
                        DictNotesColumns.IS_DELETED
                                + "="
                                + DictNotesState.ADD
                                + " AND (" + DictNotesColumns.USER_NAME + "=? OR " + DictNotesColumns.USER_NAME + " is null OR " + DictNotesColumns.USER_NAME + "=\"\"" + ")",
                        new String[]{userID},
                        null);
    }

    /**
     * Returns deleted rows (isdeleted 1). Unlike queryWordsNeedToAdd, this matches only username
     * equal to userID, so unassigned deleted rows are not returned.
     */
    public Cursor queryWordsNeedToDelete() {
        return DictNotesProvider
                .getInstance()
                .query(DictNotesColumns.CONTENT_URI,
                        null,
                        DictNotesColumns.IS_DELETED
                                + "="
                                + DictNotesState.DELETED
                                + " AND " + DictNotesColumns.USER_NAME + "=?",
                        new String[]{userID},
                        null);
    }

    /**
     * 将本地新添的单词和修改删除过的单词状态复位
     */
    public void resetOperationStatus() {
        // Deleted rows are removed first. This way unassigned deleted rows are dropped rather than
        // handed to userID by the next step.
        DictNotesProvider
                .getInstance()
                .delete(DictNotesColumns.CONTENT_URI,
                        DictNotesColumns.IS_DELETED + " =?"
                                + " AND (" + DictNotesColumns.USER_NAME + "=? OR " + DictNotesColumns.USER_NAME + " is null OR " + DictNotesColumns.USER_NAME + "=\"\"" + ")",
                        new String[]{String.valueOf(DictNotesState.DELETED), userID});
        // Assigns every row with a null or empty username to userID, across the whole table. This
        // must run before the flag updates below, which match only username=userID; otherwise
        // unassigned rows would keep their flags.
        ContentValues v = new ContentValues();
        v.put(DictNotesColumns.USER_NAME, userID);
        DictNotesProvider.getInstance().update(DictNotesColumns.CONTENT_URI, v, DictNotesColumns.USER_NAME + " is null OR " + DictNotesColumns.USER_NAME + "=\"\"", null);

        // Both updates write isdeleted 0 and rem_sync_status 3. The first reaches rows with a
        // nonzero isdeleted; the second reaches rows whose rem_sync_status is not yet 3.
        v = new ContentValues();
        v.put(DictNotesColumns.IS_DELETED, 0);
        v.put(DictNotesColumns.NOTE_REM_SYNC_STATUS, 3);
        DictNotesProvider
                .getInstance()
                .update(DictNotesColumns.CONTENT_URI,
                        v,
                        DictNotesColumns.IS_DELETED + "!=?"
                                + " AND " + DictNotesColumns.USER_NAME + "=? ",
                        new String[]{"0", userID});

        DictNotesProvider
                .getInstance()
                .update(DictNotesColumns.CONTENT_URI,
                        v,
                        DictNotesColumns.NOTE_REM_SYNC_STATUS
                                + "!=?"
                                + "AND " + DictNotesColumns.USER_NAME + "=? ",
                        new String[]{"3", userID});
    }

    /**
     * Upserts the userID row in the user table with an empty password. An empty sync time is left
     * out, so an update keeps the stored value; for example, passing "" for lastSyncRemTime keeps
     * the old rem_time. lastSyncRemTime is stored under NOTE_REM_TIME, the column rem_time.
     */
    public void updateUser(final String user, final String lastSyncTime, final String lastSyncRemTime) {
        Cursor cursor = this.queryUser();
        ContentValues destValues = new ContentValues();
        destValues.put(DictNotes.DictNotesColumns.USER_NAME, userID);
        destValues.put(DictNotes.DictNotesColumns.USER_PASSWORD, "");
        if (!TextUtils.isEmpty(lastSyncTime)) {
            destValues.put(DictNotes.DictNotesColumns.USER_UPDATE_TIME, lastSyncTime);
        }
        if (!TextUtils.isEmpty(lastSyncRemTime)) {
            destValues.put(DictNotes.DictNotesColumns.NOTE_REM_TIME, lastSyncRemTime);
        }
        // A null cursor leads to an insert.
        if (cursor != null && cursor.getCount() > 0) {
            DictNotesProvider.getInstance().update(DictNotes.DictNotesColumns.USER_URI,
                    destValues, DictNotesColumns.USER_NAME + "=?", new String[]{userID});
        } else {
            DictNotesProvider.getInstance().insert(DictNotes.DictNotesColumns.USER_URI, destValues);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

}
