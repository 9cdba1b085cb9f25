/*
 * Wraps a table of log strings in the given SQLite database, creating it if missing. Rows are read
 * and deleted up to an id bound. A caller can take maxId, read those rows, then delete exactly
 * them, while later pushes, which get larger AUTOINCREMENT ids, stay.
 */
package com.youdao.dict.statistics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The stored log strings of StatisticsManager, one row each, in insertion order.
 */
class StatisticsDB {
    private static final String TABLE = "logs";
    private final SQLiteDatabase db;

    StatisticsDB(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
    }

    int count() {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    long maxId() {
        Cursor c = db.rawQuery("SELECT MAX(id) FROM " + TABLE, null);
        try {
            // MAX over an empty table is NULL, which getLong reads as 0.
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Column 0 is the content; the rows up to and including id, oldest first. */
    Cursor queryBeforeId(long id) {
        return db.rawQuery("SELECT content FROM " + TABLE + " WHERE id <= ? ORDER BY id",
                new String[] { String.valueOf(id) });
    }

    void deleteBeforeId(long id) {
        db.delete(TABLE, "id <= ?", new String[] { String.valueOf(id) });
    }

    long push(String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        // Returns the new row's id, or -1 if the insert failed.
        return db.insert(TABLE, null, values);
    }

    void close() {
        // Closes the database handed to the constructor.
        db.close();
    }
}
