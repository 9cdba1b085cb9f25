/*
 * Stores metadata for offline dictionaries in a SQLite table named dicts and offers insert, query,
 * update, delete and getType methods that take content URIs as a ContentProvider does. sUriMatcher
 * maps the collection URI to code 1 and a dicts/<id> URI to code 2; for code 2 the id segment
 * becomes an _id condition ANDed with any caller where clause. DatabaseHelper opens the database
 * on first use and rebuilds the table on upgrade. Query, update and delete catch failures and
 * return null or 0, while insert and getType throw.
 */
package com.youdao.dict.offlinedict;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.Util;

import java.util.HashMap;

public class DictOfflineDictProvider {
    private static final String DATABASE_NAME = "offlinedicts.db";
    private static final int DATABASE_VERSION = 3;
    /**
     * Columns returned when query gets a null projection; they match the table created in onCreate
     * and the keys of sDictsProjectionMap.
     */
    private static final String[] DEFAULT_PROJECTTION = new String[]{"_id", "id", "name", "type", "file", "size", "num", "path", "md5", "down_status", "down_position", "isused", "time"};
    /**
     * Codes registered in the static block; the switches below use the literals 1 and 2.
     */
    private static final int DICTS = 1;
    private static final int DICT_ID = 2;
    private static final String OFFLINE_DICT_DOWNLOAD_STATUS_TABLE_NAME = "down_status";
    private static final String OFFLINE_DICT_TABLE_NAME = "dicts";
    private static final String TAG = "DictOfflineDictProvider";
    private static DictOfflineDictProvider instance = null;
    /**
     * Identity map of every column; SQLiteQueryBuilder rejects a requested column outside it,
     * which query turns into null.
     */
    private static HashMap<String, String> sDictsProjectionMap = null;
    private static final UriMatcher sUriMatcher = new UriMatcher(-1);
    /**
     * The database itself opens only on the first getWritableDatabase or getReadableDatabase call.
     */
    private DatabaseHelper mOpenHelper = new DatabaseHelper();

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper() {
            // Takes its context from DictApplication, so that instance must exist before the first
            // provider is created.
            super(DictApplication.getInstance().getApplicationContext(), DictOfflineDictProvider.DATABASE_NAME, null, 3);
        }

        public void onCreate(SQLiteDatabase db) {
            Log.d(DictOfflineDictProvider.TAG, "the dict database is creased!");
            try {
                db.execSQL("CREATE TABLE dicts (_id INTEGER PRIMARY KEY,id INTEGER,name TEXT,type INTEGER,file TEXT,size INTEGER,num INTEGER,path TEXT,md5 TEXT,down_status INTEGER,down_position INTEGER,isused INTEGER,time INTEGER);");
            } catch (Exception e) {
            }
        }

        /**
         * Dropping and recreating the table discards every stored row on any upgrade.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(DictOfflineDictProvider.TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            try {
                db.execSQL("DROP TABLE IF EXISTS dicts");
            } catch (Exception e) {
            }
            onCreate(db);
        }
    }

    static {
        // The # wildcard matches one numeric segment, so dicts/5 gives code 2 while dicts/abc
        // matches nothing.
        sUriMatcher.addURI("com.youdao.provider.offlinedict", OFFLINE_DICT_TABLE_NAME, 1);
        sUriMatcher.addURI("com.youdao.provider.offlinedict", "dicts/#", 2);
        sDictsProjectionMap = new HashMap<>();
        sDictsProjectionMap.put("_id", "_id");
        sDictsProjectionMap.put("id", "id");
        sDictsProjectionMap.put("name", "name");
        sDictsProjectionMap.put("type", "type");
        sDictsProjectionMap.put("file", "file");
        sDictsProjectionMap.put("size", "size");
        sDictsProjectionMap.put("num", "num");
        sDictsProjectionMap.put("path", "path");
        sDictsProjectionMap.put("md5", "md5");
        sDictsProjectionMap.put("down_status", "down_status");
        sDictsProjectionMap.put("down_position", "down_position");
        sDictsProjectionMap.put("isused", "isused");
        sDictsProjectionMap.put("time", "time");
    }

    private DictOfflineDictProvider() {
    }

    public static DictOfflineDictProvider getInstance() {
        if (instance == null) {
            instance = new DictOfflineDictProvider();
        }
        return instance;
    }

    /**
     * Returns the number of rows removed. Path segment 1 is the id because segment 0 is dicts:
     * dicts/7 with where isused=1 deletes under _id=7 AND (isused=1). Any exception, including an
     * unknown URI, yields 0.
     */
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
        try {
            switch (sUriMatcher.match(uri)) {
                case 1:
                    return db.delete(OFFLINE_DICT_TABLE_NAME, where, whereArgs);
                case 2:
                    return db.delete(OFFLINE_DICT_TABLE_NAME, new StringBuilder("_id=").append((String) uri.getPathSegments().get(1)).toString() + (!TextUtils.isEmpty(where) ? new StringBuilder(" AND (").append(where).append(')').toString() : ""), whereArgs);
                default:
                    throw new IllegalArgumentException(new StringBuilder("Unknown URI ").append(uri).toString());
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Directory type for the collection and item type for a single row; unknown URIs throw.
     */
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.youdao.dicts";
            case 2:
                return "vnd.android.cursor.item/vnd.youdao.dict";
            default:
                throw new IllegalArgumentException(new StringBuilder("Unknown URI ").append(uri).toString());
        }
    }

    /**
     * Only the collection URI accepts inserts, and the caller's values are copied so the defaults
     * added below leave them unchanged.
     */
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (sUriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException(new StringBuilder("Unknown URI ").append(uri).toString());
        }
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        // time defaults to the current epoch milliseconds, which the default sort time DESC in
        // query uses to list newest rows first.
        Long now = Long.valueOf(System.currentTimeMillis());
        if (!values.containsKey("time")) {
            values.put("time", now);
        }
        values.containsKey("name");
        // A missing md5 is filled from Util.getFileMD5 applied to the path value.
        if (!values.containsKey("md5")) {
            values.put("md5", Util.getFileMD5(values.getAsString("path")));
        }
        long rowId = this.mOpenHelper.getWritableDatabase().insert(OFFLINE_DICT_TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes an SQLException; on success
        // the new row id is appended to OfflineDict.Dict.CONTENT_URI.
        if (rowId > 0) {
            Uri dictUri = ContentUris.withAppendedId(OfflineDict.Dict.CONTENT_URI, rowId);
            return dictUri;
        }
        throw new SQLException(new StringBuilder("Failed to insert row into ").append(uri).toString());
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(OFFLINE_DICT_TABLE_NAME);
            switch (sUriMatcher.match(uri)) {
                case 1:
                    qb.setProjectionMap(sDictsProjectionMap);
                    break;
                case 2:
                    qb.setProjectionMap(sDictsProjectionMap);
                    qb.appendWhere(new StringBuilder("_id=").append((String) uri.getPathSegments().get(1)).toString());
                    break;
                default:
                    throw new IllegalArgumentException(new StringBuilder("Unknown URI ").append(uri).toString());
            }
            String orderBy;
            // With no sort order, rows come newest first; a null projection selects every column.
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = "time DESC";
            } else {
                orderBy = sortOrder;
            }
            if (projection == null) {
                projection = DEFAULT_PROJECTTION;
            }
            return qb.query(this.mOpenHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * values.toString() runs before the try, so a null values throws here; after that it mirrors
     * delete, with the item URI adding _id=<id> ANDed with where and any failure returning 0.
     */
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        Log.d(TAG, values.toString());
        try {
            SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
            switch (sUriMatcher.match(uri)) {
                case 1:
                    return db.update(OFFLINE_DICT_TABLE_NAME, values, where, whereArgs);
                case 2:
                    return db.update(OFFLINE_DICT_TABLE_NAME, values, new StringBuilder("_id=").append((String) uri.getPathSegments().get(1)).toString() + (!TextUtils.isEmpty(where) ? new StringBuilder(" AND (").append(where).append(')').toString() : ""), whereArgs);
                default:
                    throw new IllegalArgumentException(new StringBuilder("Unknown URI ").append(uri).toString());
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
