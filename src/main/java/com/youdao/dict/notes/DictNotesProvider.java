/*
 * Keeps a vocabulary notebook in a local SQLite database, with note rows, user rows, tags and
 * word-to-tag relations, behind a singleton whose methods take content-provider style URIs. A
 * static UriMatcher turns each URI into a code, and query, insert, update, delete, bulkInsert and
 * getType switch on that code to pick a table. The nested helper creates the schema, and on
 * upgrade it rewrites user names and adds columns and tables. Every note write derives the spell
 * column through getSpell, which loads a per-character lookup table from an asset the first time
 * it meets a character in the CJK range. Each public method except getType catches its exceptions
 * and returns null, 0 or -1 instead of throwing.
 */
package com.youdao.dict.notes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class DictNotesProvider {

    /**
     * Used by query as the USER projection when the caller passes null. Each entry must also be a
     * key in userProjectionMap, because SQLiteQueryBuilder throws on a column its projection map
     * lacks, and query then returns null.
     */
    private static final String[] USER_PROJECTION = new String[] {
        "username", "password",
        "time", "rem_time"
    };
    /**
     * Used by query for NOTES and NOTE_ID when no projection is given. The trailing numbers are
     * the column indexes a cursor built from this array will have, so reordering or inserting
     * entries shifts every later index.
     */
    public static final String[] DEFAULT_PROJECTION = new String[] {
        "_id", // 0
        "word", // 1
        "spell", // 2
        "detail", // 3
        "created", // 4
        "isdeleted", //5
        "phonetic", // 6
        "username", //7
        "rem_status", //8
        "rem_time", //9
        "rem_sync_status" //10
    };

    /**
     * Puts the table prefix on word, and notesProjectionMap accepts that prefixed name as a key.
     * Its indexes differ from DEFAULT_PROJECTION from position 1 on, so a cursor must be read with
     * the array that built it.
     */
    public static final String[] REVIEW_PLAN_PROJECTTION = new String[] {
        "_id", //0
        "notes.word", //1
        "detail", //2
        "rem_status", //3
        "rem_time", //4
        "rem_sync_status", //5
        "spell", //6
        "created",//7
        "isdeleted" //8
    };

    /**
     * Identity map that works as a whitelist: query passes it to SQLiteQueryBuilder, so a
     * requested notes column must appear here as a key. It is public, static and mutable, so
     * anything added to it affects every later query.
     */
    public static HashMap<String, String> notesProjectionMap;
    private static HashMap<String, String> userProjectionMap;

    /**
     * Codes returned by uriMatcher; a URI that matches no pattern gives UriMatcher.NO_MATCH and
     * falls into each switch's default branch.
     */
    private static final int NOTES = 1;
    private static final int NOTE_ID = 2;
    private static final int USER = 3;
    private static final int RAW_NOTES = 4;
    private static final int TAGS = 5;
    /**
     * Built once in the static block and read by every URI-dispatching method.
     */
    private static final UriMatcher uriMatcher;

    public static final String DATABASE_NAME = "notes.db";
    /**
     * A database stored with a lower version makes SQLiteOpenHelper call onUpgrade when it opens;
     * a new database goes through onCreate.
     */
    private static final int DATABASE_VERSION = 6;
    public static final String NOTES_TABLE_NAME = "notes";
    public static final String USER_TABLE_NAME = "user";
    public static final String TAG_TABLE_NAME = "tags";
    public static final String NOTE_TAG_RELATION_TABLE_NAME = "note_tag_relations";

    private DictNotesDatabaseHelper databaseHelper;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DictNotesProvider instance = null;

    static {

        // The "#" wildcard matches only a numeric segment, so "notes/42" gives NOTE_ID with "42"
        // at path segment 1, while "notes/abc" gives no match.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.youdao.provider.dict_notes", "notes", NOTES);
        uriMatcher.addURI("com.youdao.provider.dict_notes", "notes/#", NOTE_ID);
        uriMatcher.addURI("com.youdao.provider.dict_notes", "user", USER);
        uriMatcher.addURI("com.youdao.provider.dict_notes", "rawnotes", RAW_NOTES);
        // Registering the same pattern again with the same code leaves the matching result
        // unchanged.
        uriMatcher.addURI("com.youdao.provider.dict_notes", "rawnotes", RAW_NOTES);
        uriMatcher.addURI("com.youdao.provider.dict_notes", NOTE_TAG_RELATION_TABLE_NAME, TAGS);

        // Keys are the column names callers may request, and values are the SQL emitted for them;
        // here each maps to itself.
        notesProjectionMap = new HashMap<String, String>();
        notesProjectionMap.put("_id", "_id");
        notesProjectionMap.put("word", "word");
        // REVIEW_PLAN_PROJECTTION names the word as notes.word.
        notesProjectionMap.put("notes.word", "notes.word");
        notesProjectionMap.put("spell",
                "spell");
        notesProjectionMap
                .put("detail", "detail");
        notesProjectionMap.put("created",
                "created");
        notesProjectionMap.put("isdeleted",
                "isdeleted");
        notesProjectionMap.put("phonetic",
                "phonetic");
        notesProjectionMap.put("username",
                "username");
        notesProjectionMap.put("rem_status",
                "rem_status");
        notesProjectionMap.put("rem_time",
                "rem_time");
        notesProjectionMap.put("rem_sync_status",
                "rem_sync_status");


        // Whitelist for the user table, used the same way as notesProjectionMap.
        userProjectionMap = new HashMap<String, String>();
        userProjectionMap.put("username",
                "username");
        userProjectionMap.put("password",
                "password");
        userProjectionMap.put("time",
                "time");
        userProjectionMap.put("rem_time",
                "rem_time");
    }

    private DictNotesProvider() {
        // Constructing the helper does not open the file; the database is opened and created or
        // upgraded on the first getReadableDatabase or getWritableDatabase call.
        databaseHelper = new DictNotesDatabaseHelper();
    }

    /**
     * Returns the same provider on every call after the first, so all callers share one helper and
     * one open database.
     */
    public static DictNotesProvider getInstance() {

        if (instance == null) {
            instance = new DictNotesProvider();
        }
        return instance;

    }

    /**
     * Uses the application context from DictApplication, so the application object must exist
     * before the first provider is built.
     */
    public static class DictNotesDatabaseHelper extends SQLiteOpenHelper {

        public DictNotesDatabaseHelper() {

            super(DictApplication.getInstance().getApplicationContext(), DATABASE_NAME, null,
                    DATABASE_VERSION);

        }

        /**
         * Creates all four tables in one try block; an exception from any statement is swallowed,
         * and the tables after it are not created. Here rem_status gets a default of -1.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE " + NOTES_TABLE_NAME + " ("
                        + "_id" + " INTEGER PRIMARY KEY,"
                        + "word" + " TEXT,"
                        + "spell" + " TEXT,"
                        + "detail" + " TEXT,"
                        + "created" + " INTEGER,"
                        + "isdeleted" + " INTEGER,"
                        + "phonetic" + " TEXT,"
                        + "username" + " TEXT,"
                        + "rem_status" + " INTEGER DEFAULT(-1),"
                        + "rem_time" + " TEXT,"
                        + "rem_sync_status" + " INTEGER"
                        + ");");

                db.execSQL("CREATE TABLE " + USER_TABLE_NAME + " ("
                        + "username" + " TEXT PRIMARY KEY,"
                        + "password" + " TEXT,"
                        + "time" + " INTEGER,"
                        + "rem_time" + " TEXT"
                        + ");");

                db.execSQL("CREATE TABLE " + TAG_TABLE_NAME + " ("
                        + "tag" + " TEXT PRIMARY KEY,"
                        + "username" + " TEXT"
                        + ");");

                // The composite key allows one row per (word, tag, username), which is what the
                // CONFLICT_REPLACE inserts in insertWordsWithoutNotify depend on to overwrite
                // rather than duplicate.
                db.execSQL("CREATE TABLE " + NOTE_TAG_RELATION_TABLE_NAME + " ("
                        + "word" + " TEXT,"
                        + "tag" + " TEXT,"
                        + "username" + " TEXT,"
                        + "CONSTRAINT PK_T3 PRIMARY KEY ("
                        + "word" + " , "
                        + "tag" + " , "
                        + "username"
                        + ")"
                        + ");");
            } catch (Exception e) {
            }
        }

        /**
         * SQLiteOpenHelper runs this inside its upgrade transaction. An exception jumps to the
         * empty catch, skipping every later statement, and the helper then still records the new
         * version.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            try {
                // The user-name rewrite below does not depend on oldVersion and runs on every
                // upgrade; the column and table changes further down are gated by version.
                if (oldVersion < newVersion) {
                    // 将用户名统一为小写邮箱形式（无@时补@163.com），并合并由此产生的重复用户
                    Cursor cursor = sqLiteDatabase
                            .query(
                                    USER_TABLE_NAME,
                                    new String[] {
                                            "username",
                                            "time"
                                    }, null, null, null,
                                    null, "time" + " DESC");
                    // Rows come newest first because of the time DESC order. When two old names
                    // map to the same new name, the newer one is handled first.
                    if (cursor != null && cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String username = cursor.getString(0);
                            String newUsername;
                            if (!username.contains("@")) {
                                newUsername = username.toLowerCase() + "@163.com";
                            } else {
                                newUsername = username.toLowerCase();
                            }
                            // A name already lower-case and containing "@" maps to itself and is
                            // left alone.
                            if (!username.equals(newUsername)) {
                                Cursor temp = sqLiteDatabase
                                        .query(
                                                USER_TABLE_NAME,
                                                new String[] {
                                                        "username",
                                                        "time"
                                                },
                                                "username" + "=?",
                                                new String[] {
                                                    newUsername
                                                }, null, null, null);
                                // Username is the primary key, so renaming onto an existing name
                                // would break the constraint; one of the two rows has to go first.
                                if (temp != null && temp.getCount() > 0) {
                                    temp.moveToFirst();
                                    long time = temp.getLong(1);
                                    if (cursor.getLong(1) > time) {
                                        // 保留时间较新的记录，改用新用户名
                                        sqLiteDatabase.execSQL(
                                                "delete from user where username=?;",
                                                new String[] {
                                                    newUsername
                                                });
                                        sqLiteDatabase
                                                .execSQL(
                                                        "update user set username=? where username=?;",
                                                        new String[] {
                                                                newUsername, username
                                                        });
                                    } else {
                                        // 已有较新的记录，删除旧用户名的记录
                                        sqLiteDatabase.execSQL(
                                                "delete from user where username=?",
                                                new String[] {
                                                    username
                                                });
                                    }
                                } else {
                                    // No row holds the new name yet, so a plain rename cannot
                                    // conflict.
                                    sqLiteDatabase
                                            .execSQL(
                                                    "update user set username=? where username=?;",
                                                    new String[] {
                                                            newUsername, username
                                                    });
                                }
                                if (temp != null) {
                                    temp.close();
                                }
                            }
                            cursor.moveToNext();
                        }
                    }
                    // Databases before version 5 have no username column on notes.
                    if (oldVersion < 5) {
                        // 用户名
                        sqLiteDatabase
                                .execSQL("ALTER TABLE " + NOTES_TABLE_NAME + " ADD COLUMN "
                                        + "username"
                                        + " TEXT DEFAULT NULL");
                    }
                    // Versions 5 and below lack the reminder columns and both tag tables. A
                    // database at version 5 gets only this block, and older ones get both blocks
                    // in order.
                    if (oldVersion <= 5) {
                        // 提醒状态 提醒时间 提醒同步状态
                        sqLiteDatabase
                                .execSQL("ALTER TABLE " + NOTES_TABLE_NAME + " ADD COLUMN "
                                        + "rem_status" + " INTEGER;");
                        sqLiteDatabase
                                .execSQL("ALTER TABLE " + NOTES_TABLE_NAME + " ADD COLUMN "
                                        + "rem_time" + " TEXT;");
                        sqLiteDatabase
                                .execSQL("ALTER TABLE " + NOTES_TABLE_NAME + " ADD COLUMN "
                                        + "rem_sync_status" + " INTEGER;");
                        sqLiteDatabase
                                .execSQL("ALTER TABLE " + USER_TABLE_NAME + " ADD COLUMN "
                                        + "rem_time" + " TEXT; ");
                        // 标签表
                        sqLiteDatabase
                                .execSQL("CREATE TABLE "
                                        + TAG_TABLE_NAME
                                        + " ("
                                        + "tag"
                                        + " TEXT PRIMARY KEY,"
                                        + "username"
                                        + " TEXT"
                                        + ");");
                        // 单词标签对应关系
                        sqLiteDatabase
                                .execSQL("CREATE TABLE "
                                        + NOTE_TAG_RELATION_TABLE_NAME
                                        + " ("
                                        + "word"
                                        + " TEXT,"
                                        + "tag"
                                        + " TEXT,"
                                        + "username"
                                        + " TEXT,"
                                        + "CONSTRAINT PK_T3 PRIMARY KEY ("
                                        + "word" + " , "
                                        + "tag" + " , "
                                        + "username"
                                        + ")"
                                        + ");");
                    }

                    // The outer cursor is closed only here, after both schema blocks have run.
                    if (cursor == null) {
                        return;
                    }
                    cursor.close();
                } else {
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS notes");
                    onCreate(sqLiteDatabase);
                }
            } catch (Exception e) {
            }
        }

    }

    public int bulkInsert(Uri uri, ContentValues[] initialValues) {

        // This returns the input length on success and -1 when an IllegalStateException or
        // SQLException rolls the transaction back. A URI other than NOTES inserts nothing but
        // still returns the length. An IllegalArgumentException from a row without "word" escapes
        // to the outer catch, which returns -1.
        int numInserted = initialValues.length;
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            switch (uriMatcher.match(uri)) {
            case NOTES:
                // All rows share one transaction, so they are committed together at endTransaction
                // or rolled back together.
                db.beginTransaction();

                try {
                    for (int i = 0; i < initialValues.length; i++) {
                        // A row with an empty word returns -1 without throwing, so it neither
                        // stops the batch nor lowers numInserted. For example, three rows with one
                        // empty word still return 3.
                        insertWordsWithoutNotify(uri, initialValues[i]);
                    }
                    // Reached only when no row threw; without this mark endTransaction rolls
                    // everything back.
                    db.setTransactionSuccessful();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    numInserted = -1;
                } catch (SQLException e) {
                    e.printStackTrace();
                    numInserted = -1;
                } finally {
                    try {
                        // endTransaction commits when the transaction was marked successful and
                        // rolls back otherwise.
                        db.endTransaction();
                    } catch (Exception e) {
                    }
                }
                break;

            }
        } catch (Exception e) {
            return -1;
        }

        try {
            ContentUris.withAppendedId(DictNotes.DictNotesColumns.USER_URI, 0);

        } catch (Exception e) {
        }

        return numInserted;

    }

    /**
     * An unknown URI throws inside the try and comes back as 0, the same value as a delete that
     * matched no rows. USER and RAW_NOTES have no branch here.
     */
    public int delete(Uri uri, String where, String[] whereArgs) {
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            int count;
            switch (uriMatcher.match(uri)) {
            case NOTES:
                count = db.delete(NOTES_TABLE_NAME, where, whereArgs);
                return count;
            case NOTE_ID:
                // The "#" pattern guarantees digits, so for "notes/42" with where "word=?" the
                // clause becomes "_id=42 AND (word=?)", and whereArgs bind only inside the
                // caller's part.
                String noteId = uri.getPathSegments().get(1);
                count = db.delete(NOTES_TABLE_NAME,
                        "_id" + "=" + noteId
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                        whereArgs);
                return count;
            case TAGS:
                count = db.delete(NOTE_TAG_RELATION_TABLE_NAME, where, whereArgs);
                return count;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);

            }
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Deletes the matching note rows and then inserts initialValues through insert, with no
     * transaction around the two steps. It returns the count of deleted rows and ignores the
     * insert result, which insert reports as null on failure. Any URI other than NOTES returns 0.
     */
    public int deleteAndInsert(Uri uri, ContentValues initialValues,String whereClause, String[] whereArgs) {
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            int count;
            switch (uriMatcher.match(uri)) {
            case NOTES:
                count = db.delete(NOTES_TABLE_NAME, whereClause, whereArgs);
                insert(uri,initialValues);
                return count;
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * TAGS and unknown URIs reach the default branch, and unlike the other methods this exception
     * is not caught.
     */
    public String getType(Uri uri) {

        switch (uriMatcher.match(uri)) {
        case NOTES:
            return "vnd.android.cursor.dir/vnd.youdao.dict_note";
        case NOTE_ID:
            return "vnd.android.cursor.item/vnd.youdao.dict_note";
        case USER:
            return "vnd.android.cursor.item/vnd.youdao.user";
        case RAW_NOTES:
            return "vnd.android.cursor.item/vnd.youdao.raw_note";

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

    }

    /**
     * Returns null when anything throws, including an unknown URI or a column missing from the
     * projection map, so callers must check for null.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String orderBy;
        Cursor cursor = null;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            switch (uriMatcher.match(uri)) {
            case NOTES:
                qb.setTables(NOTES_TABLE_NAME);
                qb.setProjectionMap(notesProjectionMap);
                break;
            case NOTE_ID:
                qb.setTables(NOTES_TABLE_NAME);
                qb.setProjectionMap(notesProjectionMap);
                // The builder ANDs this id condition with the caller's selection when the query is
                // built.
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                break;
            // For RAW_NOTES, selection is the whole SQL statement and is run as given; projection
            // and sortOrder are ignored.
            case RAW_NOTES:
            {
                SQLiteDatabase db = databaseHelper.getReadableDatabase();
                return db.rawQuery(selection, selectionArgs);
            }
            // The user table has no created column, so a default sort is set here to keep the
            // general default below from ever applying to it.
            case USER:
                qb.setTables(USER_TABLE_NAME);
                qb.setProjectionMap(userProjectionMap);
                if (projection == null) {
                    projection = USER_PROJECTION;
                }
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "username" + " ASC";
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            // If no sort order is specified use the default
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = "created DESC";
            } else {
                orderBy = sortOrder;
            }

            if (projection == null) {
                projection = DEFAULT_PROJECTION;
            }
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            // Get the database and run the query
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        } catch (Exception e) {
        }

        return cursor;
    }

    /**
     * Returns the number of rows changed. Unknown URIs, TAGS and RAW_NOTES, and any exception,
     * give 0.
     */
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            switch (uriMatcher.match(uri)) {
            case NOTES:
                return db.update(NOTES_TABLE_NAME, values, where, whereArgs);
            case NOTE_ID:
                // Builds the same "_id=N AND (where)" clause as delete.
                String noteId = uri.getPathSegments().get(1);
                return db.update(NOTES_TABLE_NAME, values,
                        "_id" + "=" + noteId
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                        whereArgs);
            case USER:
                return db.update(USER_TABLE_NAME, values,where, whereArgs);
            default:
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the new row's URI, or null for an unknown URI, missing key columns, a failed insert
     * or any other exception. The caller's ContentValues are modified in place, because values is
     * the same object.
     */
    public Uri insert(Uri uri, ContentValues initalValues) {

        try {
            switch (uriMatcher.match(uri)) {
            case NOTES:
                ContentValues values;
                // A note without a word key is rejected; the exception is caught below and turns
                // into null.
                if (initalValues != null && initalValues.containsKey("word")) {
                    values = initalValues;
                } else {
                    throw new IllegalArgumentException("Do not contain the word info");
                }
                if (values.containsKey("created") == false) {
                    values.put("created", System.currentTimeMillis());
                }

                // The caller cannot set spell: it is always recomputed from word, and any supplied
                // _id is dropped so SQLite assigns the key.
                values.put("spell", getSpell(values.getAsString("word")));
                values.remove("_id");
                // Both null and empty phonetic become "", so stored rows never hold null there
                // through this path.
                if (TextUtils.isEmpty(values.getAsString("phonetic"))) {
                    values.put("phonetic", "");
                }
                if (values.containsKey("detail") == false) {
                    values.put("detail", "");
                }
                if (values.containsKey("isdeleted") == false) {
                    values.put("isdeleted", 0);
                }
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                long rowId = db.insert(NOTES_TABLE_NAME, "word", values);
                if (rowId > 0) {
                    Uri getWordUri = ContentUris.withAppendedId(DictNotes.DictNotesColumns.CONTENT_URI, rowId);
                    return getWordUri;
                }
                break;
            case USER:
                ContentValues userValues;
                if (initalValues != null && initalValues.containsKey("username")) {
                    userValues = initalValues;
                } else {
                    throw new IllegalArgumentException("Do not contain the user info");
                }
                // The stored password is always blanked to "", whatever the caller passed, and
                // time defaults to 0.
                if (!userValues.containsKey("time")) {
                    userValues.put("time", 0);
                }
                userValues.put("password", "");
                SQLiteDatabase userdb = databaseHelper.getWritableDatabase();
                String userName = userValues.getAsString("username");
                // Deleting first makes this a replace: inserting a username that already exists
                // would break the primary key.
                userdb.delete(USER_TABLE_NAME, "username" + "=?", new String[] {
                    String.valueOf(userName)
                });
                // Username is a TEXT key, so userId is the table's separate integer rowid, and
                // that is what goes into the returned URI.
                long userId = userdb.insert(USER_TABLE_NAME, "username", userValues);
                if (userId > 0) {
                    Uri getUserUri = ContentUris.withAppendedId(DictNotes.DictNotesColumns.USER_URI,userId);
                    return getUserUri;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            // Reached only after a failed insert broke out of the switch; the catch below turns it
            // into null.
            throw new SQLException("Failed to insert row into " + uri);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty word returns null; insertWordsWithoutNotify passes over such a row before it asks.
     */
    private Cursor getNoteByWord(SQLiteDatabase db, String word, String username) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        // Username is bound as a parameter only when it is non-empty; otherwise any user's row
        // with that word matches.
        String selectQuery = "SELECT * FROM " + NOTES_TABLE_NAME + " WHERE " + "word" + " = ?";
        if (TextUtils.isEmpty(username)) {
            return db.rawQuery(selectQuery, new String[] {
                word
            });
        } else {
            selectQuery += " AND " + "username" + "=?";
            return db.rawQuery(selectQuery, new String[] {
                    word,username
            });
        }

    }

    /**
     * 同步数据，一个一个插入。
     *
     * @return 新插入行的 id；单词已存在时为更新的行数
     */
    private long insertWordsWithoutNotify(Uri uri, ContentValues initalValues) {
        // Works like insert, but also writes tag relations and updates an existing note instead of
        // adding a second row. It runs inside bulkInsert's transaction, so its exceptions roll
        // back the whole batch.
        ContentValues values;

        if (initalValues != null && initalValues.containsKey("word")) {
            values = initalValues;
        } else {
            throw new IllegalArgumentException("Do not contain the word info");
        }

        if (values.containsKey("created") == false) {
            values.put("created", System.currentTimeMillis());
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String tagContent = null;
        // The notes table has no tag column, so the tag string is removed from values before the
        // note row is written.
        if (values.containsKey("tag")) {
            tagContent = values.getAsString("tag");
            values.remove("tag");
        }

        String username = values.getAsString("username");
        String word = values.getAsString("word");
        // A row without a word is passed over, so the rest of the batch is still stored.
        if (TextUtils.isEmpty(word)) {
            return -1;
        }
        values.put("spell", getSpell(word));
        values.remove("_id");

        // 标签以";"分隔，逐个写入单词标签对应关系表
        if (!TextUtils.isEmpty(tagContent)) {
            // Trace of "a;;b": the first cut gives "a" and leaves ";b", the next gives "" and
            // leaves "b", and the loop ends because "b" has no ";". So "a" is written here, the
            // empty tag is skipped, and "b" is written after the loop.
            int index = tagContent.indexOf(";");
            while (index != -1) {
                String tag = tagContent.substring(0, index);
                // index moves past the separator; the length check keeps substring from starting
                // beyond the string.
                index++;
                if (index >= tagContent.length()) {
                    tagContent = null;
                    break;
                }
                tagContent = tagContent.substring(index);
                if (!TextUtils.isEmpty(tag)) {
                    ContentValues tagRelationValues = new ContentValues();
                    tagRelationValues.put("tag", tag);
                    tagRelationValues.put("username", username);
                    tagRelationValues.put("word", word);
                    long tagRelationRowId = db.insertWithOnConflict(NOTE_TAG_RELATION_TABLE_NAME,
                            "word", tagRelationValues, SQLiteDatabase.CONFLICT_REPLACE);
                    // A duplicate (word, tag, username) replaces the existing row. Any other
                    // failure makes insert return -1. This throws, which aborts the whole
                    // bulkInsert transaction.
                    if (tagRelationRowId == -1) {
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                }
                index = tagContent.indexOf(";");
            }
            // The text after the last ";" is the final tag, or the only one when the string has no
            // separator.
            if (!TextUtils.isEmpty(tagContent)) {
                ContentValues tagRelationValues = new ContentValues();
                tagRelationValues.put("tag", tagContent);
                tagRelationValues.put("username", username);
                tagRelationValues.put("word", word);
                long tagRelationRowId = db.insertWithOnConflict(NOTE_TAG_RELATION_TABLE_NAME,
                        "word", tagRelationValues, SQLiteDatabase.CONFLICT_REPLACE);
                if (tagRelationRowId == -1) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
        }

        if (TextUtils.isEmpty(values.getAsString("phonetic"))) {
            values.put("phonetic", "");
        }
        if (values.containsKey("detail") == false) {
            values.put("detail", "");
        }
        if (values.containsKey("isdeleted") == false) {
            values.put("isdeleted", 0);
        }
        long rowId = -1;
        // An existing row decides between an update and an insert. With an empty username the
        // lookup and the update both match on word alone.
        Cursor cursor = getNoteByWord(db, word,username);
        // Word is non-empty here, so getNoteByWord returns a cursor and not null.
        if(cursor.moveToFirst()){
            // The update uses the same filter as the lookup, so it changes exactly the rows the
            // lookup found. With a username, only that user's row is changed.
            if (TextUtils.isEmpty(username)) {
                rowId = db.update(NOTES_TABLE_NAME, values, "word=?", new String[]{
                    word
                });
            } else {
                rowId = db.update(NOTES_TABLE_NAME, values, "username=? and word=?", new String[]{
                    username, word
                });
            }
        }else{
            // The return value mixes meanings: a row id from insert (-1 on failure, which does not
            // throw) or a row count from update.
            rowId = db.insert(NOTES_TABLE_NAME, "word", values);
        }
        cursor.close();
        return rowId;
    }

    /**
     * Filled once per provider on the first CJK character and then reused; one entry per character
     * in the range, read line by line from the asset.
     */
    private String[] pinyin = null;

    /**
     * 将字符串转换为拼音：汉字查表，英文字母转为小写，空格保留，其他字符替换为#
     */
    private String getSpell(String str) {
        String realSpell = "";
        char c;
        int unicode;

        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);

            if (c >= 0x4E00 && c <= 0x9FA5) {
                // 汉字范围 0x4E00-0x9FA5，共 20902 个字，每行对应一个字的拼音
                if (pinyin == null) {
                    try {
                        AssetManager am = DictApplication.getInstance().getAssets();
                        // Sized to the range's character count, so the asset's line number is the
                        // array index.
                        pinyin = new String[20902];

                        InputStream input = am.open("unicode_to_hanyu_pinyin2.txt");
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input));
                        String s = null;
                        int pos = 0;

                        while ((s = bufferedReader.readLine()) != null) {
                            pinyin[pos++] = s;
                        }

                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The offset from the start of the range is the array index; 0x4E01 reads entry 1,
                // the asset's second line.
                unicode = c - 0x4E00;

                realSpell += pinyin[unicode];
            } else if (c >= 'a' && c <= 'z' || c == ' ') {
                realSpell += c;
            } else if (c >= 'A' && c <= 'Z') {
                c = (char) ('a' + (c - 'A'));
                realSpell += c;
            } else {
                realSpell += '#';
            }
        }

        return realSpell;

    }

}
