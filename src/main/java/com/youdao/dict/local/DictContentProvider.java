/*
 * Answers dictionary lookups from other components through one content URI ending in /words. A
 * query treats its selection string as the word to look up, not as an SQL clause. A fresh
 * LocalDictHandler built on the app's assets fetches that word's raw definition. The result comes
 * back as a cursor with a word column and a definition column, holding one row when a definition
 * is found and no rows otherwise.
 */
package com.youdao.dict.local;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.youdao.dict.DictSetting;

public class DictContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.youdao.provider.dict";
    public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/words");
    
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.youdao.dict_word";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.youdao.dict_word";
    
    public static final String WORD = "word";
    public static final String DEFINITION = "definition";
    
    /**
     * Column order fixes the row layout built in query: position 0 holds the word and position 1
     * holds its definition.
     */
    private static final String[] WORD_PROJECTION = new String[] {
        WORD,
        DEFINITION
    };
    
    private static final int WORDS = 1;

    /**
     * Only the "words" path under AUTHORITY maps to WORDS; every other URI matches NO_MATCH, which
     * makes getType and query throw IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher;
    static{
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "words", WORDS);
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case WORDS:
                return CONTENT_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection args and sort order are ignored, so the cursor always has exactly
        // these two columns.
        MatrixCursor cursor = new MatrixCursor(WORD_PROJECTION);
        
        int uriCode = uriMatcher.match(uri);
        switch (uriCode) {
        case WORDS:
            // A new handler per query means its dictionary reader is built again on every call,
            // reopening the header asset each time.
            LocalDictHandler dictHandler =  new LocalDictHandler(getContext().getAssets(), 
                    DictSetting.MAX_SUGGEST_NUMBER, DictSetting.LOCAL_DICT_DEFAULT_DIR);
            // Selection carries the word itself: selection "apple" yields the row {"apple",
            // definition} when found. A null result, for a blank word or a language id other than
            // 0, leaves the cursor empty.
            String result = dictHandler.getRawDefinition(selection);
            if(result != null) {
                cursor.addRow(new String[] {selection, result});
            }
            break;
            
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
            
        }
            
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        return 0;
    }
}
