/*
 * Defines the index of every usage counter, the name each index is reported and stored under, and
 * the shared logic that turns the counter array into a query string and copies it to and from
 * SharedPreferences. The array and beginTime are supplied by a subclass, while statItems, filled
 * in the constructor, drives every loop, so only indices registered there are reported, saved or
 * restored. Names double as preference keys, so changing a name leaves its previously saved count
 * unread.
 */
package com.youdao.dict.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.youdao.dict.offlinedict.OfflineDictManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DictStatisticsDefine {
    
    /**
     * Holds one count per index; it is not allocated here, so a subclass must create it with at
     * least LAST_TOKEN entries before any append, read or save call.
     */
    protected int[]   statistics;

    /**
     * Written to and loaded from preferences under the key version; read replaces it with the
     * stored value, or with VERSION when none is stored.
     */
    protected int     version = VERSION;

    /**
     * Start of the current counting period in epoch milliseconds; StatDuration is measured from
     * it, and it is persisted together with the counts.
     */
    protected long    beginTime;

    // SharedPreferences文件名(保存数据)
    private static final String    STAT_FILE_NAME = "youdao_stat";

    /**
     * Maps counter index to its external name; each name is at once a query-string key, an HTML
     * row label and a SharedPreferences key, so names must stay distinct or two counters would
     * share one stored value.
     */
    protected HashMap<Integer, String> statItems;
    
    //-----------------------------------------------------------------------
    //存放在统计成员数组中的所有项的编号定义列表
    public final static int VERSION                           = 3;

    // 生命周期
    public final static int   MAIN_APP_START_TIMES            = 0;
    public final static int   MAIN_APP_START_DURATION         = 1;
    public final static int   MAIN_APP_RESUME_TIMES           = 2;
    public final static int   MAIN_APP_RESUME_DURATION        = 3;
    public final static int   MAIN_APP_SHOW_DURATION          = 4;
    public final static int   MAIN_APP_CRASH_TIMES            = 5;

    public final static int   QUICK_APP_START_TIMES           = 6;
    public final static int   QUICK_APP_START_DURATION        = 7;
    public final static int   QUICK_APP_RESUME_TIMES          = 8;
    public final static int   QUICK_APP_RESUME_DURATION       = 9;
    public final static int   QUICK_APP_SHOW_DURATION         = 10;
    public final static int   QUICK_APP_CRASH_TIMES           = 11;

    // 查询相关
    public final static int   WEB_QUERY_TIMES                 = 12;
    public final static int   WEB_QUERY_SUCCESS_TIMES         = 13;
    public final static int   WEB_QUERY_FAILED_TIMES          = 14;
    public final static int   WEB_QUERY_CANCEL_TIMES          = 15;
    public final static int   WEB_QUERY_DATA_SIZE             = 16;
    public final static int   QUERY_LOCAL_DICT_TIMES          = 17; // 离线词典使用
    public final static int   QUERY_LOCAL_DICT_DURATION       = 18; // 离线词典时长
    public final static int   QUERY_SUGGEST_DICT_TIMES        = 19; // suggest使用次数
    public final static int   QUERY_WEB_DICT_TIMES            = 20; // 网络词典使用次数
    public final static int   QUERY_WEB_DICT_DURATION         = 21; // 网络词典时长
    public final static int   QUERY_WEB_SENTENCES_TIMES       = 22; // 双语例句使用次数
    public final static int   QUERY_WEB_SENTENCES_DURATION    = 23; // 双语例句时常
    public final static int   QUERY_WIKI_TIMES                = 24; // 百科查询次数
    public final static int   QUERY_WIKI_DURATION             = 25; // 百科查询时常
    public final static int   QUERY_TRAN_TIMES                = 26;
    public final static int   QUERY_TRAN_DURATION             = 27;
    public final static int   CHANGE_LANGUAGE_TIMES           = 28;
    public final static int   CHANGE_LANGUAGE_FIRST_TIMES     = 29;
    public final static int   QUERY_FROM_HISTORY_TIMES        = 30;
    public final static int   QUERY_SPEECH_TIMES              = 31;
    public final static int   QUERY_SPEECH_DURATION           = 32;

    public final static int   CHANGE_FONT_SIZE_TIMES          = 33;

    // 划词
    public final static int   CLOSE_QUICK_DICT_TIMES          = 34;
    public final static int   REOPEN_QUICK_DICT_TIEMS         = 35;
    public final static int   ADJUST_SPEECH_VOLUME_TIMES      = 36;
    public final static int   SHOW_AUTH_DICT_TIMES            = 37;

    // OCR相关统计
    public final static int   OCR_APP_START_TIMES              = 38; // ocr启动次数 开始的时候
    public final static int   OCR_APP_CLOSE_TIMES              = 39;
    public final static int   OCR_APP_SHOW_DURATION            = 40;
    public final static int   OCR_APP_BEGIN                    = 41; //开始获取的时候
    public final static int   OCR_APP_PAUSE                    = 42;
    public final static int   OCR_FREE_DETIAL                  = 43;
    public final static int   OCR_FREE_RETURN                  = 44;
    public final static int   OCR_PAUSE_DETIAL                 = 45;
    public final static int   QUERY_SUGGEST_DICT_DURATION      = 46;
    public final static int   OCR_PAUSE_RETURN                 = 56;
    
    // 生词本数据统计
    public final static int   NOTE_APP_START_TIMES            = 48;
    public final static int   NOTE_APP_START_DURATION         = 49;
    public final static int   NOTE_REVIEW_USE_TIMES           = 50;
    public final static int   NOTE_REVIEW_BY_MENU_USE_TIMES   = 51;
    public final static int   NOTE_REVIEW_BY_SCREEN_USE_TIME  = 52;
    public final static int   NOTE_REVIEW_BY_ALERT_USE_TIME   = 53;
    public final static int   NOTE_MADE_REVIEW_PLAN_USE_TIMES = 54;
    public final static int   NOTE_MODIFY_REVIEW_PLAN_USE_TIMES = 55;
    public final static int   PHOTO_BLOCK_START_TIMES = 57;
    public final static int   TAKE_PHOTO= 58;//拍照点击次数
    public final static int   TAKE_PHOTO_OK= 62;//拍照完成
    public final static int   POINT_WORD= 59;//划词的计数
    public final static int  WORD_CANNOT_OCR = 60;//未识别到文字
    public final static int   WORD_HAS_NO_RESULT = 61;//查词无结果

    public final static int QUERY_VOICE_UK = 63;
    public final static int QUERY_VOICE_US = 64;
    public final static int QUERY_VOICE_TTS = 65;
    public final static int COME_TO_FOREGROUND_SHOW_AD_TIMES = 66;
    public final static int SPLASH_AD_SHOW_TIMES = 67;
    public final static int CLIPBOARD_QUERY = 68;
    public final static int CLIPBOARD_QUERY_CLICK = 69;
    public final static int CLIPBOARD_START = 70;
    public final static int CLIPBOARD_PAUSE = 71;
    public final static int SET_CLIPBOARD_ON = 72;
    public final static int SET_CLIPBOARD_OFF = 73;

    // 统计项个数最后一个项值
    public final static int   LAST_TOKEN                       = 74;
    //-----------------------------------------------------------------------

     public DictStatisticsDefine() {
         // Runs before any subclass constructor body, so initItems may use only statItems and must
         // not touch statistics, which is still null here.
         statItems = new HashMap<Integer, String>();
         
         // 索引表项初始化
         initItems();
     }

    /**
     * A later put with the same key replaces the earlier name; an index defined above but never
     * put here still counts through increase, yet it never appears in any output and is not
     * persisted.
     */
    private void initItems() {
        statItems.put(MAIN_APP_START_TIMES, "RunTimes");
        statItems.put(MAIN_APP_START_DURATION, "StartAppDuration");
        statItems.put(MAIN_APP_RESUME_TIMES, "ResumeAppTimes");
        statItems.put(MAIN_APP_RESUME_DURATION, "ResumeAppDuration");
        statItems.put(MAIN_APP_SHOW_DURATION, "RunDuration");

        statItems.put(QUICK_APP_START_TIMES, "QuickRunTimes");
        statItems.put(QUICK_APP_START_DURATION, "QuickStartAppDuration");
        statItems.put(QUICK_APP_RESUME_TIMES, "QuickResumeAppTimes");
        statItems.put(QUICK_APP_RESUME_DURATION, "QuickResumeAppDuration");
        statItems.put(QUICK_APP_SHOW_DURATION, "QuickRunDuration");

        statItems.put(WEB_QUERY_TIMES, "QueryTimes");
        statItems.put(WEB_QUERY_SUCCESS_TIMES, "SuccessQueryTimes");
        statItems.put(WEB_QUERY_FAILED_TIMES, "FailedQueryTimes");
        statItems.put(WEB_QUERY_CANCEL_TIMES, "CancelQueryTimes");

        statItems.put(QUERY_LOCAL_DICT_TIMES, "QueryLocalDictUse");
        statItems.put(QUERY_LOCAL_DICT_DURATION, "QueryLocalDictDuration");

        statItems.put(QUERY_SUGGEST_DICT_TIMES, "QuerySuggestUse");
        statItems.put(QUERY_SUGGEST_DICT_DURATION, "QuerySuggestDuration");

        statItems.put(QUERY_WEB_DICT_TIMES, "QueryWebDictUse");
        statItems.put(QUERY_WEB_DICT_DURATION, "QueryWebDictDuration");

        statItems.put(QUERY_WEB_SENTENCES_TIMES, "QuerySentencesUse");
        statItems.put(QUERY_WEB_SENTENCES_DURATION, "QuerySentencesDuration");

        statItems.put(QUERY_WIKI_TIMES, "QueryWikiUse");
        statItems.put(QUERY_WIKI_DURATION, "QueryWikiDuration");

        statItems.put(QUERY_TRAN_TIMES, "QueryTranUse");
        statItems.put(QUERY_TRAN_DURATION, "QueryTranDuration");

        statItems.put(CHANGE_LANGUAGE_TIMES, "ChangeLanguageUse");
        statItems.put(CHANGE_LANGUAGE_FIRST_TIMES, "ChangeLanguageFirst");

        statItems.put(QUERY_FROM_HISTORY_TIMES, "QueryHistoryUse");
        statItems.put(QUERY_SPEECH_TIMES, "QueryVoiceUse");
        statItems.put(QUERY_VOICE_UK, "QueryVoiceUK");
        statItems.put(QUERY_VOICE_US, "QueryVoiceUS");
        statItems.put(QUERY_VOICE_TTS, "QueryVoiceTTS");

        statItems.put(NOTE_APP_START_TIMES, "WordBookUse");
        statItems.put(NOTE_APP_START_DURATION, "WordBookDuration");
        statItems.put(NOTE_REVIEW_USE_TIMES, "ReviewWordUse");
        statItems.put(NOTE_REVIEW_BY_MENU_USE_TIMES, "ReviewByMenu");
        statItems.put(NOTE_REVIEW_BY_SCREEN_USE_TIME, "ReviewByScreen");
        statItems.put(NOTE_REVIEW_BY_ALERT_USE_TIME, "ReivewByAlert");
        statItems.put(NOTE_MADE_REVIEW_PLAN_USE_TIMES, "ReviewPlanUse");
        statItems.put(NOTE_MODIFY_REVIEW_PLAN_USE_TIMES, "ModifyPlanUse");

        statItems.put(OCR_APP_SHOW_DURATION, "OCRAvgTime");
        statItems.put(OCR_APP_START_TIMES, "OCROpen");
        statItems.put(OCR_APP_CLOSE_TIMES, "OCRClose");

        statItems.put(OCR_APP_BEGIN, "OCRBegin");
        statItems.put(OCR_APP_PAUSE, "OCRPause");
        statItems.put(OCR_FREE_DETIAL, "OCRFreeDetail");
        statItems.put(OCR_FREE_RETURN, "OCRFreeReturn");
        statItems.put(OCR_PAUSE_DETIAL, "OCRLockDetail");
        statItems.put(OCR_PAUSE_RETURN, "OCRLockReturn");
        
        statItems.put(PHOTO_BLOCK_START_TIMES, "photoBlockOpen");
        statItems.put(TAKE_PHOTO, "pbTakePhoto");
        statItems.put(TAKE_PHOTO_OK, "pbTakePhotoDone");
        statItems.put(POINT_WORD, "pbPointWord");
        statItems.put(WORD_CANNOT_OCR, "pbFailed");
        statItems.put(WORD_HAS_NO_RESULT, "pbNoResult");
        statItems.put(COME_TO_FOREGROUND_SHOW_AD_TIMES, "ForeAdShow");
        statItems.put(SPLASH_AD_SHOW_TIMES, "SplashAdShow");
        statItems.put(CLIPBOARD_QUERY, "clipboard_query");
        statItems.put(CLIPBOARD_QUERY_CLICK, "clipboard_query_click");
        statItems.put(CLIPBOARD_START, "clipboard_start");
        statItems.put(CLIPBOARD_PAUSE, "clipboard_pause");
        statItems.put(SET_CLIPBOARD_ON, "set_clipboard_on");
        statItems.put(SET_CLIPBOARD_OFF, "set_clipboard_off");

     }
    
    /**
     * Emits one &name=value pair taken from the counter array; an index at or past the array
     * length throws.
     */
    private void appendStatisticItemToBuffer(final StringBuffer sb, final String itemName,
            int itemIndex) {
        sb.append('&');
        sb.append(itemName);
        sb.append('=');
        sb.append(statistics[itemIndex]);
    }

    /**
     * 添加不在统计数组中的数值项
     */
    private void appendStatisticValueToBuffer(final StringBuffer sb, final String itemName,
            int itemData) {
        sb.append('&');
        sb.append(itemName);
        sb.append('=');
        sb.append(itemData);
    }

    /**
     * Builds &StatDuration=minutes first, then one pair per registered counter in HashMap order,
     * then the two offline dictionary counts, which are read live from OfflineDictManager rather
     * than from the array.
     */
    protected void appendStatisticsToBuffer(final StringBuffer sb) {
        long now = System.currentTimeMillis();
        // Integer division truncates: 150,000 ms since beginTime gives 150000 / 60000 = 2 minutes,
        // and any period shorter than a minute gives 0.
        int period = (int) ((now - beginTime) / (1000 * 60));//计算统计数据的时间范围，按分钟
        sb.append("&StatDuration=").append(period);
        Iterator<Map.Entry<Integer, String>> iter = statItems.entrySet().iterator();
        while(iter != null && iter.hasNext()) {
            Map.Entry<Integer, String> ite = iter.next();
            if (ite != null) {
                appendStatisticItemToBuffer(sb, ite.getValue(), ite.getKey());
            }
        }
        // DictLibNum and DictLibActive are not in statItems, so they are neither saved nor
        // restored; they reflect the dictionary state at the moment of the call.
        appendStatisticValueToBuffer(sb, "DictLibNum", OfflineDictManager.getInstance().getDictCount());
        appendStatisticValueToBuffer(sb, "DictLibActive", OfflineDictManager.getInstance().getActiveDictCount());
    }

    /**
     * Loads version and beginTime, then adds each stored count onto the in-memory one instead of
     * replacing it, so counts made before read are kept; a second read without clean adds the
     * stored values again.
     */
    protected void read(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; read and save use the same file name, so they see the
        // same keys.
        SharedPreferences settings = context.getSharedPreferences(STAT_FILE_NAME, 0);
        Iterator<Map.Entry<Integer, String>> iter = statItems.entrySet().iterator();
        
        version = settings.getInt("version", VERSION);
        // With nothing stored, the period starts at the time of this call.
        beginTime = settings.getLong("beginTime", System.currentTimeMillis());

        while(iter != null && iter.hasNext()) {
            Map.Entry<Integer, String> ite = iter.next();
            if (ite != null) {
                // A name missing from the file contributes 0; for example, a stored 5 added to an
                // in-memory 2 yields 7.
                statistics[ite.getKey()] += settings.getInt(ite.getValue(), 0);
            }
        }
    }

    /**
     * Writes version, beginTime and every registered counter under its name; counters outside
     * statItems are not written, and keys already in the file but no longer registered are left
     * untouched.
     */
    protected void save(Context context) {
        SharedPreferences settings = context.getSharedPreferences(STAT_FILE_NAME, 0);
        Editor editor = settings.edit();
        editor.putInt("version", version);
        editor.putLong("beginTime", beginTime);
        Iterator<Map.Entry<Integer, String>> iter = statItems.entrySet().iterator();
        while(iter != null && iter.hasNext()) {
            Map.Entry<Integer, String> ite = iter.next();
            if (ite != null) {
                editor.putInt(ite.getValue(), statistics[ite.getKey()]);
            }
        }

        // commit writes synchronously on the calling thread, so all keys are stored together
        // before save returns.
        editor.commit();
    }
}
