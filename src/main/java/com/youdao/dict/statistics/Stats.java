/*
 * Builds small JSON event records and hands their string form to one shared StatisticsManager,
 * which init creates from a Context under the name "statistics". Every do* method returns at once
 * while that manager is null, so events logged before init, or after init has failed, are dropped
 * without error. Each record gets a "date" field from the current clock via DATETIME_FORMAT.
 * Optional string arguments are written only when TextUtils.isEmpty reports them non-empty, so
 * null and zero-length values leave the key out. force simply passes through to the manager.
 */
package com.youdao.dict.statistics;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Stats {

    /**
     * Shared by every builder below; the pattern gives second-resolution local time, and the fixed
     * US locale keeps digits and separators the same whatever the device language.
     */
    static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Stays null until init succeeds; every public method checks it before use, so it is the only
     * switch that turns logging on.
     */
    private static StatisticsManager statistics;

    /**
     * Clipboard query record: "action" is always written, while "type" and "q" appear only when
     * non-empty.
     */
    public static void doClipboardQueryStatistics(String action, String type, String q) {
        if (statistics == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            if (!TextUtils.isEmpty(type)) {
                jsonObject.put("type", type);
            }
            if (!TextUtils.isEmpty(q)) {
                jsonObject.put("q", q);
            }
            jsonObject.put("date", DATETIME_FORMAT.format(new Date()));
        } catch (Exception e) {
        }

        // Pushed even if a put threw partway, so a record can hold only the fields added before
        // the failure.
        statistics.push(jsonObject.toString());
    }


    /**
     * Crash record: "other" is fixed to "crash", and unlike the optional fields elsewhere, des is
     * written without an emptiness check.
     */
    public static void doCrashStatistics(String des) {

        if (statistics == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("other", "crash");
            jsonObject.put("des", des);
            jsonObject.put("date", DATETIME_FORMAT.format(new Date()));
        } catch (Exception e) {
        }

        statistics.push(jsonObject.toString());
    }

    /**
     * Generic event record: "action" always, plus "type" and "url" when non-empty; the
     * two-argument overload below passes a null url, so that key is left out.
     */
    public static void doEventStatistics(String action, String type, String url) {
        if (statistics == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            if (!TextUtils.isEmpty(type)) {
                jsonObject.put("type", type);
            }
            if (!TextUtils.isEmpty(url)) {
                jsonObject.put("url", url);
            }
            jsonObject.put("date", DATETIME_FORMAT.format(new Date()));
        } catch (Exception e) {
        }

        statistics.push(jsonObject.toString());
    }

    public static void doEventStatistics(String action, String type) {
        doEventStatistics(action, type, null);
    }

    /**
     * Page-view record, keyed by "show" instead of "action"; the one-argument overload passes null
     * for both type and url, so its record holds only "show" and "date".
     */
    public static void doPageViewStatistics(String show, String type, String url) {
        if (statistics == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("show", show);
            if (!TextUtils.isEmpty(type)) {
                jsonObject.put("type", type);
            }
            if (!TextUtils.isEmpty(url)) {
                jsonObject.put("url", url);
            }
            jsonObject.put("date", DATETIME_FORMAT.format(new Date()));
        } catch (Exception e) {
        }

        statistics.push(jsonObject.toString());
    }

    public static void doPageViewStatistics(String show) {
        doPageViewStatistics(show, null, null);
    }


    /**
     * Timing record: "other" and the numeric "duration" are always written, and q, type and des
     * are added only when non-empty.
     */
    public static void doPerformanceStatistics(String other, long duration, String q, String type, String des) {
        if (statistics == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("other", other);
            jsonObject.put("duration", duration);
            if (!TextUtils.isEmpty(q)) {
                jsonObject.put("q", q);
            }
            if (!TextUtils.isEmpty(type)) {
                jsonObject.put("type", type);
            }
            if (!TextUtils.isEmpty(des)) {
                jsonObject.put("des", des);
            }
            jsonObject.put("date", DATETIME_FORMAT.format(new Date()));
        } catch (Exception e) {
        }

        statistics.push(jsonObject.toString());
    }

    /**
     * Same layout as the event record, but the third optional field is stored under "id".
     */
    public static void doSlapshAdStatistics(String action, String type, String id) {
        if (statistics == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            if (!TextUtils.isEmpty(type)) {
                jsonObject.put("type", type);
            }
            if (!TextUtils.isEmpty(id)) {
                jsonObject.put("id", id);
            }
            jsonObject.put("date", DATETIME_FORMAT.format(new Date()));
        } catch (Exception e) {
        }

        statistics.push(jsonObject.toString());
    }

    /**
     * Web timing record with "other" fixed to "web"; url and duration are written unconditionally.
     */
    public static void doWebStatistics(String url, long duration) {

        if (statistics == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("other", "web");
            jsonObject.put("url", url);
            jsonObject.put("duration", duration);
            jsonObject.put("date", DATETIME_FORMAT.format(new Date()));
        } catch (Exception e) {
        }

        statistics.push(jsonObject.toString());
    }

    /**
     * Delegates to the manager's force and does nothing before init.
     */
    public static void force() {
        if (statistics == null) {
            return;
        }
        statistics.force();
    }

    /**
     * 初始化统计接口，捕获异常，防止初始化抛出异常导致程序异常退出
     */
    public static void init(Context context) {
        try {
            // If construction throws, the field keeps its earlier value (null on the first call),
            // so all logging stays off; a later successful init replaces the manager.
            statistics = new StatisticsManager(context, "statistics");
        } catch (Exception e) {
        }
    }
}
