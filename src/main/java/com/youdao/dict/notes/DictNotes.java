/*
 * Defines the contract for the notes content provider: the authority and four content URIs, the
 * column names used for the notes and user tables, the isdeleted state codes, and a helper that
 * maps a notes row to a DictNoteChecker.DictNote. The sync classes build their selection strings
 * from these column constants.
 */
package com.youdao.dict.notes;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.youdao.dict.review.DictNoteChecker;

public class DictNotes {

    public final static String AUTHORITY = "com.youdao.provider.dict_notes";

    public static final class DictNoteTagColumns implements BaseColumns {
    }

    public static final class DictNotesColumns implements BaseColumns {

        public static final Uri CONTENT_URI = Uri
                .parse("content://" + DictNotes.AUTHORITY + "/notes");
        public static final Uri USER_URI = Uri
                .parse("content://" + DictNotes.AUTHORITY + "/user");
        public static final Uri TAG_URI = Uri
                .parse("content://" + DictNotes.AUTHORITY + "/note_tag_relations");
        /**
         * Queries on this URI pass a complete SQL statement as the selection, as
         * addWordsToPreAccount does.
         */
        public static final Uri NOTES_RAW_URI = Uri
                .parse("content://" + DictNotes.AUTHORITY + "/rawnotes");
        public static final String USER_NAME = "username";
        public static final String WORD = "word";
        public static final String PHONETIC = "phonetic";
        public static final String DETAIL = "detail";
        public static final String CREATED_DATE = "created";
        public static final String SPELL = "spell";
        public static final String USER_PASSWORD = "password";
        public static final String USER_UPDATE_TIME = "time";
        public static final String MOD_FLAG = "mflag";
        public static final String TAG_NAME = "tag";

        public static final String IS_DELETED = "isdeleted";
        public static final String NOTE_REM_SYNC_STATUS = "rem_sync_status";
        public static final String OPERATION = "operation";
        public static final String NOTE_REM_STATUS = "rem_status";
        public static final String NOTE_REM_TIME = "rem_time";
        /**
         * An alias of the same rem_time column, which updateUser also writes to the user table.
         */
        public static final String REM_UPDATE_TIME = NOTE_REM_TIME;
        public static final String ORDER_BY_DATE = CREATED_DATE + " DESC";
        public static final String ORDER_BY_WORD = WORD + " ASC";
        public static final String ORDER_BY_SPELL = SPELL + " ASC";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.youdao.dict_note";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.youdao.dict_note";
        public static final String NOTE_SRAW_TYPE = "vnd.android.cursor.item/vnd.youdao.raw_note";

        public static final String USER_TYPE = "vnd.android.cursor.item/vnd.youdao.user";

    }

    /**
     * Codes stored in the isdeleted column. ADD marks the words copied by addWordsToPreAccount,
     * and resetOperationStatus sets rows back to 0.
     */
    public static final class DictNotesState {
        public static int NONE = 0;
        public static final int DELETED = 1;
        public static final int ADD = 2;
        public static final int MOD = 3;
    }

    /**
     * Reads only the current row and does not move the cursor, so the caller must position it
     * first; returns null for a null or empty cursor. The phonetic, spell and created columns are
     * not copied.
     */
    public static DictNoteChecker.DictNote parseNoteFromCursor(final Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }

        DictNoteChecker.DictNote item = new DictNoteChecker.DictNote();
        item.word = cursor.getString(cursor
                .getColumnIndex(DictNotesColumns.WORD));
        item.detail = cursor.getString(cursor.getColumnIndex(DictNotesColumns.DETAIL));
        item.remStatus = cursor.getInt(cursor
                .getColumnIndex(DictNotesColumns.NOTE_REM_STATUS));
        // Read with getLong, so a millisecond time is kept whole.
        item.remTime = cursor.getLong(cursor
                .getColumnIndex(DictNotesColumns.NOTE_REM_TIME));
        item.remSyncStatus = cursor
                .getInt(cursor
                        .getColumnIndex(DictNotesColumns.NOTE_REM_SYNC_STATUS));
        return item;
    }
}
