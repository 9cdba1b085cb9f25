/*
 * Routes definition, suggestion and word queries either to the offline dictionary manager or to a
 * LocalDictReader over asset files. Each public query decodes its input with Util.decodeQuery,
 * checks the app language id, and then picks a type id from the first character. If
 * OfflineDictManager has an index for that id it answers the query; otherwise a reader rooted at
 * dictDir does. The reader is built lazily by tryToCreateDict and dropped by changeDict, so the
 * next query opens the new directory. Failures from the reader are caught and returned as null.
 */
package com.youdao.dict.local;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.YDDict.YDLocalDictEntity;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.offlinedict.OfflineDictManager;

import java.io.IOException;

/**
 * 本地词典相关的查询接口<br>
 * 依赖于用java重写的本地词典库<code>LocalDictReader</code>
 * 
 */
public class LocalDictHandler {

    private static final String ITEM_SEPARATOR = "\\n";
    private static final char PHONETIC_SEPARATOR = '/';
    private static final char SYNONYM_TOKEN = '*';       // 近义词的标记

    // 当前词典的索引文件/数据文件存放的目录
    private String dictDir;

    private AssetManager manager;
    private LocalDictReader dictReader = null;
    private int suggestNumber;
    
    /**
     * Nothing is opened here; the reader is only created by the first query that falls through to
     * the local dictionary.
     */
    public LocalDictHandler(AssetManager manager, int suggestNumber,
            String dictDir) {
        this.manager = manager;
        this.suggestNumber = suggestNumber;
        this.dictDir = dictDir;
    }
    
    // 返回离线词典的类型ID：首字符为拉丁字符时为13，否则为14
    private static int getQueryType(String queryWord) {
        char firstChar = queryWord.charAt(0);
        // Any char below 256 counts as Latin: 'a' (97) or 'é' (233) give 13, while a CJK character
        // such as U+4E2D gives 14.
        return firstChar < 256 ? 13 : 14;
    }
    
    private String queryLocalDictRawDefinition(String queryWord) {
        // Any exception, including an IOException while building the reader, is swallowed and the
        // lookup reports null as if the word were absent.
        try {
            tryToCreateDict();
            return dictReader.getDefinition(queryWord);
        } catch (Exception e) {
        }
        return null;
    }
    
    private String[] queryLocalDictSuggest(String queryWord) {
        // Returns null rather than the reader's prefix-only fallback whenever the reader cannot be
        // built or the scan throws.
        try {
            tryToCreateDict();
            return dictReader.getSuggest(queryWord, suggestNumber);
        } catch (Exception e) {
        }
        return null;
    }
    
    // 从本地词典查询单词
    private YDLocalDictEntity queryLocalDictWord(String queryWord) {
        try {
            tryToCreateDict();
            // Only this path trims the word; the offline manager receives it untrimmed.
            queryWord = queryWord.trim();
            String defString = dictReader.getDefinition(queryWord);
            // After a successful lookup getNowWord holds the dictionary's own spelling, e.g.
            // "Apple" for the query "apple" matched ignoring case, so the entity carries that
            // form. With no definition the trimmed query is kept instead.
            if(defString == null || defString.length() <= 0) {
                return Util.parseDefinition(queryWord, defString);
            } else {
                return Util.parseDefinition(LocalDictReader.getNowWord(), defString);
            }
        } catch (Exception e) {
        }
        return null;
    }
    
    /**
     * 改变所使用的本地词典的存放目录；同时会将之前已经创建的词典访问对象设置为空 
     * */
    public void changeDict(String dictDir) {
        // Clearing the reader forces tryToCreateDict to read the new directory's header on the
        // next query instead of serving the old dictionary.
        this.dictReader = null;
        this.dictDir = dictDir;
    }

    /**
     * 获得指定单词的原始的本地词典释义
     * 
     * @param queryWord 欲查询的单词
     * @return 返回指定单词的原始的本地词典释义
     * */
    public String getRawDefinition(String queryWord) {
        queryWord = Util.decodeQuery(queryWord);
        // Only language id 0 is served. A blank word returns before getQueryType, which would
        // otherwise call charAt(0) on an empty trimmed string.
        if(DictApplication.getInstance().getLanguageId() != 0 || queryWord.trim().length() == 0) {
            return null;
        }
        
        int queryType = getQueryType(queryWord.trim());
        OfflineDictManager offlineManager = OfflineDictManager.getInstance();
        // An index of -1 means no offline dictionary is registered for this type, so the asset
        // dictionary answers instead.
        if (offlineManager.findIndexByID(queryType) != -1) {
            return offlineManager.queryDefinition(queryWord, queryType);
        } else {
            return queryLocalDictRawDefinition(queryWord);
        }
    }

    /**
     * 获得指定单词的智能提示
     * 
     * @param queryWord 欲查询智能提示的单词
     * @return 返回指定单词的智能提示
     * */
    public String[] querySuggest(String queryWord) {
        queryWord = Util.decodeQuery(queryWord);
        // Same gating as getRawDefinition: language id 0 only, and blank input is rejected before
        // the first character is read.
        if(DictApplication.getInstance().getLanguageId() != 0) {
            return null;
        }
        
        if (queryWord.trim().length() == 0) {
            return null;
        }
        int queryType = getQueryType(queryWord.trim());
        OfflineDictManager offlineManager = OfflineDictManager.getInstance();
        if (offlineManager.findIndexByID(queryType) != -1) {
            return offlineManager.querySuggest(queryWord, queryType);
        } else {
            return queryLocalDictSuggest(queryWord);
        }
    }

    /**
     * 获得指定单词的本地词典释义
     * 
     * @param queryWord 欲查询的单词
     * @return 返回指定单词的本地词典释义
     * */
    public YDLocalDictEntity queryWord(String queryWord) {
        queryWord = Util.decodeQuery(queryWord);
        // Unlike the other queries, a non-zero language id still answers queries that
        // Util.isEnglishQuery accepts. Any other query gets an entity holding only the word, never
        // null.
        if(DictApplication.getInstance().getLanguageId() != 0 &&  
                !Util.isEnglishQuery(queryWord)) {
            YDLocalDictEntity result = new YDLocalDictEntity();
            result.word = queryWord;
            return result;
        }
        
        if (queryWord.trim().length() == 0) {
            return null;
        }
        int queryType = getQueryType(queryWord.trim());
        OfflineDictManager offlineManager = OfflineDictManager.getInstance();
        if (offlineManager.findIndexByID(queryType) != -1) {
            return offlineManager.queryWord(queryWord, queryType);
        } else {
            return queryLocalDictWord(queryWord);
        }
    }

    /**
     * Builds an entity from the cursor's current row using its word and detail columns. A null
     * cursor gives null, and so does a cursor with fewer than three columns, before any column is
     * read.
     */
    public YDLocalDictEntity queryWordForPlayer(Cursor cursor) {
        YDLocalDictEntity ent = null;
        if (cursor != null) {
            String phonetic;

            if (cursor.getColumnCount() >= 3) {
                phonetic = cursor.getString(cursor
                        .getColumnIndex("phonetic"));
            } else {
                return null;
            }
            String detail = cursor.getString(cursor
                    .getColumnIndex("detail"));
            String word = cursor.getString(cursor
                    .getColumnIndex("word"));

            ent = new YDLocalDictEntity();
            ent.word = word;

            if (word != null &&
                !TextUtils.isEmpty(word)) {
                // 音标分离
                YDLocalDictEntity ent2 = queryWord(word);

                if (ent2 != null) {
                    ent.phoneticType = ent2.phoneticType;
                    ent.phonetic = ent2.phonetic;
                    ent.phoneticUK = ent2.phoneticUK;
                    ent.phoneticUS = ent2.phoneticUS;
                }
            }
            if (detail != null) {
                final String ITEM_SEPARATOR = " \\u007C ";
                String[] mm = detail.split(ITEM_SEPARATOR);
                for (int i = 0; i < mm.length; i++) {
                    ent.translations.add(mm[i]);
                }
            }
        }
        return ent;
    }

    /**
     * 设置智能提示的个数
     * 
     * @param suggestNumber 智能提示的个数
     * */
    public void setSuggestNumber(int suggestNumber) {
        this.suggestNumber = suggestNumber;
    }

    /**
     * 在当前词典为空的情况下试着去创建当前词典的数据访问层<br>
     * 如果当前词典不为空，则不会重新创建<br>
     * 
     * @throws IOException 当词库创建抛出异常的时候抛出该异常
     * */
    public void tryToCreateDict() throws IOException {
        // Once built, the reader is reused by every later query until changeDict clears it. If the
        // constructor throws, dictReader stays null and the next call tries again.
        if (dictReader == null) {
            dictReader = new LocalDictReader(manager, dictDir);
        }
    }
}
