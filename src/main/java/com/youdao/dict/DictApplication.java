/*
 * Holds process-wide state for the application: a static instance set in onCreate, the default
 * shared preferences, a map of live activities, the word pronouncer, the software updater and a
 * task runner. It exposes all of these through static and instance helpers. onCreate builds them
 * in a set order, installs the crash handler (which also sends and deletes any report left by an
 * earlier crash), and then starts or dismisses the review reminder service. Many settings helpers
 * read or write keys in the default shared preferences, and several of those keys are one-shot
 * flags that flip after the first read. Activities register through pushActivity and popActivity,
 * so the application can find the top one or finish them in bulk.
 */
package com.youdao.dict;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.youdao.dict.activity.DictGuideActivity;
import com.youdao.dict.activity.InfoActivity;
import com.youdao.dict.activity.QuickDictActivity;
import com.youdao.dict.common.pronoucer.WebWordPronouncer;
import com.youdao.dict.common.utils.L;
import com.youdao.dict.common.utils.UrlCommonInfoBuilder;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.config.Config;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.review.DictReviewTaskNotifyService;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.updator.SoftwareUpdater;
import com.youdao.tasks.YTask;
import com.youdao.tasks.YTaskRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DictApplication extends Application {
    private static final String TAG = "DictApplication";
    private static final String TRAN_LANGUAGE_KEY = "tran_language";
    public static final String CLIPBOARD_PAUSE = "clipboard_watcher_pause";
    public static final String HAS_FIRST_USE_GUIDE_SHOWN = "guide_v3.6_was_shown";
    public static final String IS_FIRST_USE_PHOTO_OCR = "first_use_photo_ocr";
    public static final String IS_FIRST_TIME_USE_OCR = "is_first_ocr";
    public static final String IS_FIRST_SHOW_INDEX_FLIPPER = "is_first_show_flipper_index";
    public static final String IS_FIRST_SYNC = "is_first_sync";
    public static final String IS_FIRST_SELECT_PHOTO = "first_select_photo";
    public static final String IS_FIRST_INTO_PHOTO_BLOCK = "first_into_photo_block";
    public static final int ENGLISH_ID = 0;
    public static final int JAPANESE_ID = 1;
    public static final int KOREAN_ID = 2;
    public static final int FRENCH_ID = 3;
    public static final String ENGLISH = "";
    public static final String JAPANESE = "jap";
    public static final String KOREAN = "ko";
    public static final String FRENCH = "fr";
    /**
     * Set in onCreate, so getInstance returns null before then; static helpers such as
     * needShowReleaseNote, showAboutDialog and showQuickDictNotification go through it.
     */
    private static DictApplication instance = null;
    private static final String NEED_SHOW_LICENSE = "enabled";
    private static final String IGNORED_VERSION_KEY = "ignored_ver";
    private static final String VOLUME_KEY = "choose_volume";
    /**
     * True after goBackground until goForeground; read through isFromBackground.
     */
    private boolean mGoBackground;
    private SoftwareUpdater softwareUpdater;
    /**
     * Starts true; tryToUploadStatistic sets it to false before an automatic update check, and it
     * stays false afterwards.
     */
    private boolean isNotifyNoupdates;
    private UrlCommonInfoBuilder urlBuilder;
    /**
     * Tracked activities keyed by Activity.toString(), so the same activity pushed twice occupies
     * a single entry.
     */
    private HashMap<String, Activity> activityStack;
    /**
     * Key of the most recently pushed activity; popActivity resets it to null whichever activity
     * is popped.
     */
    private String lastActivityKey;
    /**
     * Default shared preferences, assigned in onCreate; getLanguage, getValue and setAdParam fall
     * back while it is still null, and the other accessors need it set.
     */
    private SharedPreferences perferences;
    private WebWordPronouncer speecher;

    /**
     * Wall-clock millis of the last showSlpashAd call; the initial 0 makes the first
     * needShowSlpashAd check true.
     */
    private long lastShowTime;
    private String latestQuery;
    private int latestQueryType;

    private boolean isDictGuideOpenClipboard;

    private boolean isSync;

    public String offlineDictDownloadBasePath;

    private ReviewPlanDataBaseOperator reviewPlanDbHelper;

    /**
     * Matched against the "choose_query_type" preference, which is stored as a string and parsed
     * in isQueryWebFirst.
     */
    public final static int QUERY_LOCAL_FIRST = 1;
    public final static int QUERY_WEB_FIRST = 2;
    public final static int QUERY_AUTO = 3;

    private final YTaskRunner mTaskRunner = new YTaskRunner();

    /**
     * Replaces the default uncaught-exception handler and writes each crash to an app-private
     * report file and to a shared log file. It then hands the crash on to the handler it replaced.
     * The report is sent and deleted by the next init.
     */
    public static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler mDefaultHandler;

        private static CrashHandler instance;
        /**
         * The "log" directory under ROOT_DIR, which checkDirs creates at startup.
         */
        public static final String LOG_PATH = DictSetting.ROOT_DIR + "log/";
        /**
         * Assigned by init; until then the static helpers return false or null.
         */
        static File reportFile;

        public static boolean deleteReport() {
            if(reportFile == null)
                return false;
            return reportFile.delete();
        }

        public static CrashHandler getInstance() {
            if (instance == null) {
                instance = new CrashHandler();
            }
            return instance;
        }

        public static String getReport() {
            if(reportFile == null)
                return null;
            try
            {
                FileInputStream input = new FileInputStream(reportFile);
                // A report over 64000 bytes is dropped rather than read. Otherwise available() on
                // the file stream gives the remaining size, which sizes the buffer for a single
                // read.
                if(input.available() > 64000) {
                    input.close();
                    return null;
                }
                byte[] buffer = new byte[input.available()];
                input.read(buffer);
                input.close();
                return new String(buffer);
            }
            catch (IOException e) {
                return null;
            }
        }

        public static boolean isAvailable() {
            if(reportFile == null || !reportFile.exists())
                return false;
            return true;
        }

        public static void sendAndDelete() {
            if(isAvailable()) {
                // The report is read before the file is deleted, and the file is deleted even when
                // reading gave null (too large or unreadable), so a bad report is not retried at
                // every start.
                String report = getReport();
                deleteReport();
                if(report != null) {
                    Stats.doCrashStatistics(report);
                }
            }
        }

        /**
         * Restores the handler captured by init and clears the singleton, so a later getInstance
         * builds a fresh handler.
         */
        public void destory() {
            Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
            mDefaultHandler = null;
            instance = null;
        }

        public void init(Context context) {
            // Captured before this handler is installed, so that uncaughtException can pass the
            // crash on to it.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);

            reportFile = new File(context.getFilesDir(), "crash_report");
            // A report still present here was left by a crash in an earlier run of the process.
            if(isAvailable())
                sendAndDelete();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // deviceInfo collects a timestamp header, the exception with its stack, and a footer
            // for the shared log. crashInfo keeps only the exception and stack lines for the
            // report file.
            StringBuffer deviceInfo = new StringBuffer();
            StringBuffer crashInfo = new StringBuffer();

            Date curDate = new Date(System.currentTimeMillis());
            SimpleDateFormat sdFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm ");

            Log.d(TAG, "************* Crash INFO AT " + sdFormat.format(curDate)
                    + "*************\n");
            deviceInfo.append("\n\n************* Crash INFO AT "
                    + sdFormat.format(curDate) + "*************");
            Log.d(TAG, ex.toString());
            crashInfo.append(ex.toString() + "\n");
            StackTraceElement[] stack = ex.getStackTrace();
            for (int i = 0; i < stack.length; i++) {
                Log.d(TAG, stack[i].toString());
                crashInfo.append(stack[i].toString() + "\n");
            }
            deviceInfo.append(crashInfo);

            Log.d(TAG, "************* Crash INFO *************");
            deviceInfo.append("************* Crash INFO *************\n");

            FileWriter reportFileWriter;
            try {
                // Appending lets several crashes accumulate in one report until the next init
                // sends it.
                reportFileWriter = new FileWriter(reportFile, true);
                reportFileWriter.append(crashInfo.toString());
                reportFileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Each write has its own catch, so a failed report write does not prevent the log
            // write.
            FileWriter fw;
            try {
                fw = new FileWriter(LOG_PATH + "crash.txt", true);
                fw.append(deviceInfo.toString());
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Passing the crash to the previous handler lets the platform's normal crash handling
            // run after both files are written.
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Initial state before onCreate: no tracked top activity, the ad counts as never shown, and
     * "no updates" notices are enabled.
     */
    public DictApplication() {
        lastShowTime = 0;
        mGoBackground = false;
        isNotifyNoupdates = true;
        isSync = false;
        lastActivityKey = null;
        isDictGuideOpenClipboard = false;
    }

    public static DictApplication getInstance() {
        return instance;
    }

    private void checkDirs() {
        String externalHist = DictSetting.ROOT_DIR + "yd_historys";
        String externalSpeech = DictSetting.ROOT_DIR + "yd_speech";
        String offlineDict = DictSetting.ROOT_DIR + "offlinedict";
        String offlineDictTemp = DictSetting.ROOT_DIR + "offlinedictemp";
        String offlineDictDownTemp = DictSetting.ROOT_DIR + "downloadTemp";
        String logPath = DictSetting.ROOT_DIR + "log";
        String tessdataPath = DictSetting.ROOT_DIR + "tessdata";
        String ocrPath = DictSetting.ROOT_DIR + "ocr";
        // The first directories use mkdirs, which also creates ROOT_DIR. The later ones use mkdir,
        // which creates only the last level and so relies on those earlier calls having created
        // the root.
        File file = new File(externalHist);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(externalSpeech);
        if (!file.exists()) {
            file.mkdirs();
        }
        // A .nomedia file makes Android's media scanner skip the speech cache directory;
        // createNewFile leaves an existing file as it is.
        file = new File(externalSpeech + "/.nomedia");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = new File(offlineDict);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(offlineDictTemp);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(offlineDictDownTemp);
        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(logPath);
        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(tessdataPath);
        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(ocrPath);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Returns true when the tessdata directory already exists or could be created; any exception
     * from the file calls gives false.
     */
    public static boolean checkOCRDir() {
        String tessdataPath = DictSetting.ROOT_DIR + "tessdata";
        boolean successed = false;
        try {
            File file = new File(tessdataPath);
            if (file.exists()) {
                return true;
            }

            successed = file.mkdirs();
            if (!successed)
                return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean checkOfflineDictDownDir() {
        String offlineDict = DictSetting.ROOT_DIR + "offlinedict";
        String offlineDictTemp = DictSetting.ROOT_DIR + "offlinedictemp";
        String offlineDictDownTemp = DictSetting.ROOT_DIR + "downloadTemp";

        File dir = new File(offlineDict);
        // Each directory is checked only after the one before it exists or was created, and the
        // first failure returns false.
        if (dir.exists() || dir.mkdirs()) {
            dir = new File(offlineDictTemp);
            if (dir.exists() || dir.mkdirs()) {
                dir = new File(offlineDictDownTemp);
                if (dir.exists() || dir.mkdirs()) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    private void finishAllAvaliableActivity() {
        Iterator iter = activityStack.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Activity act = (Activity) entry.getValue();
            Log.d(TAG, "activity " + act.toString() + " finished by activity manager!");
            act.finish();
        }
        activityStack.clear();
    }

    /**
     * Keeps one activity whose local class name ends with "MainDictActivity" and finishes all the
     * others. HashMap iteration order is not push order, so when several activities match, the one
     * kept is the first in hash order. Afterwards the map holds only that activity.
     */
    public void finishOtherActivities() {
        Iterator iter = activityStack.entrySet().iterator();
        boolean isFirst = true;
        Activity theOne = null;
        Activity act;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            act = (Activity) entry.getValue();
            String localName = act.getLocalClassName();
            if (localName.endsWith("MainDictActivity") && isFirst) {
                isFirst = false;
                theOne = act;
            } else {
                act.finish();
            }
        }
        activityStack.clear();
        activityStack.put(theOne.toString(), theOne);
    }

    private void finishThreads() {
        if (speecher != null) {
            speecher.interruptPronouncer();
            speecher = null;
        }
        if (softwareUpdater != null) {
            softwareUpdater.interrupt();
            softwareUpdater = null;
        }
    }

    /**
     * Time.toMillis(true) ignores the daylight-saving flag when it converts to millis.
     */
    private static long getCurrentTime() {
        Time now = new Time();
        now.setToNow();
        return now.toMillis(true);
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Reads the same "disclaimer" flag that is checked before the disclaimer screen is shown.
     */
    public static boolean isAcceptDisclaimer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "disclaimer",
                false);
    }

    public static boolean isClipBoardQueryOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "clipboard_watcher",
                true);
    }

    /**
     * One-shot flag: it reads the key with default true and then stores false. For a given key it
     * therefore returns true on the first call and false on every later call; for example,
     * isFirstTime(IS_FIRST_SYNC, ctx) gives true and then false.
     */
    public static boolean isFirstTime(String flagKey, Context context) {
        boolean firstFlag = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                flagKey,
                true);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(flagKey,
                false).commit();
        return firstFlag;
    }

    /**
     * The reverse of isFirstTime: it returns whether the guide was already marked shown, with
     * default false, and marks it shown in the same call.
     */
    public static boolean isGuideBeShown(Context context) {
        boolean flag = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                HAS_FIRST_USE_GUIDE_SHOWN,
                false);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                HAS_FIRST_USE_GUIDE_SHOWN,
                true).commit();
        return flag;
    }

    /**
     * Clears the flag that needShowLicense reads, which defaults to true.
     */
    public static void markLicenseWasShown(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                NEED_SHOW_LICENSE,
                false).commit();
    }

    public static void markRemUseTipWasShown(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                "need_rem_tip",
                false).commit();
    }

    public static boolean needShowLicense(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                NEED_SHOW_LICENSE,
                true);
    }

    /**
     * A newer version is stored right away, so the note shows once per version.
     */
    public static boolean needShowReleaseNote(Context context) {
        // Example: if the stored version is "3.5.2" and the installed one is "3.6", the first
        // parts are equal (3 vs 3) and then 6 > 5. The method stores "3.6" and returns true, and
        // the next call compares equal and returns false.
        if (Config.needShowReleaseNote) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            String latestVer = settings.getString("lateset_version", "1.0.0");
            String nowVer = getInstance().getApplicationVersion();

            if (compareVersions(nowVer, latestVer) > 0) {
                settings.edit().putString("lateset_version", nowVer).commit();
                return true;
            }
        }
        return false;
    }

    public static boolean needShowRemUseTip(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "need_rem_tip",
                true);
    }

    /**
     * With no stored time the default 0 is used, so the first check compares the full current
     * epoch millis against INDEX_CHECK_INTERVAL.
     */
    private boolean needUploadStatistics() {
        long updateTime = PreferenceManager.getDefaultSharedPreferences(this).getLong(
                "index_update",
                0);

        return getCurrentTime() - updateTime > DictSetting.INDEX_CHECK_INTERVAL;
    }

    private void setLastUploadTime() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("index_update",
                getCurrentTime()).commit();
    }

    public static void showAboutDialog(Context context) {
        new AlertDialog.Builder(context)
                .setIcon(DictSetting.getApplicationIcon())
                .setTitle(R.string.about_menu)
                .setMessage(
                        String.format(Util.getString(R.string.about_content), DictApplication
                                .getInstance().getVersionName())).show();
    }

    /**
     * Builds the dialog but does not show it; the caller shows it. Because it is not cancelable,
     * the user has to accept or reject. Accepting records the license as shown and runs the
     * release-note check.
     */
    public static Dialog showLicense(final Activity activity) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setIcon(DictSetting.getApplicationIcon())
                .setTitle(R.string.license_title)
                .setMessage(R.string.license_content)
                .setPositiveButton(R.string.accept_licence,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DictApplication.markLicenseWasShown(activity);

                        DictApplication.showReleaseNote(activity);
                    }
                })
                .setNegativeButton(R.string.reject_licence,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .create();

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the search key so it does nothing while the license is
                // up. Back finishes the activity and returns false.
                if (android.view.KeyEvent.KEYCODE_SEARCH == keyCode) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.finish();
                }
                return false;
            }
        });
        return dialog;
    }

    public static void showMotoDisclaimer(Context context) {
        if (Config.isShowMotoDisclaimer
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                        "disclaimer",
                        false)) {
            InfoActivity.showDisclaimer(context, 10);
        }
    }

    /**
     * Uses notification id 1 for both posting and cancelling, so posting again replaces the
     * earlier notification.
     */
    public static void showQuickDictNotification(Context context) {
        if (!Config.isNeedQuickDict) {
            return;
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(NOTIFICATION_SERVICE);
        boolean quickDictFlag = settings.getBoolean("quick_query", true);
        if (!quickDictFlag) {
            notificationManager.cancel(1);
            return;
        }
        // While any review is due, this returns without posting or cancelling, so any notification
        // already present stays.
        if (getInstance().getReviewPlanDataBaseOperator().getNeedToReviewCount() > 0) {
            return;
        } else {
            Context mContext = context;
            Intent intent = new Intent(mContext, QuickDictActivity.class);
            // NEW_TASK is set because the intent may be started from a context that is not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
            Notification notification = new Notification(R.drawable.logo_small, "",
                    System.currentTimeMillis());
            notification.defaults = Notification.DEFAULT_LIGHTS;
            String toastMsg = Util.getString(R.string.quick_dict_setting_info);
            notification.setLatestEventInfo(mContext, Util.getString(R.string.app_name), toastMsg,
                    contentIntent);
            notificationManager.notify(1, notification);
        }
    }

    /**
     * Acts only on the first call after a version increase: it opens the guide if the guide has
     * never been marked shown, and it clears the query history. needShowReleaseNote stores the new
     * version, so a second call returns false.
     */
    public static boolean showReleaseNote(Context context) {
        if (needShowReleaseNote(context)) {
            if (!isGuideBeShown(context)) {
                DictGuideActivity.startActivity(context);
            }
            QueryWordsHistory.getInstance().clear();
            return true;
        }
        return false;
    }

    /**
     * Sends the statistics summary together with the common URL info; it needs the softwareUpdater
     * created in onCreate.
     */
    private void tryToUploadStatisticData() {
        String param = getCommonUrlInfo();
        String summary = DictStatistics.getInstance().toString();
        String url = DictSetting.buildIndexUpdateUrl(param, summary);
        softwareUpdater.tryToUploadStatisticData(url, "info/version", "info/url");
    }

    public void checkUpdates(Context context, boolean handlerUpdate) {
        softwareUpdater.tryToUpdate(context, handlerUpdate);
    }

    public void clearAddNewNoteCount() {
        perferences.edit().putInt("note_rem_plan_count", 0).commit();
    }

    /**
     * True only when the active network is connected and is of Wi-Fi type; networkEnableToUse
     * accepts any connected type.
     */
    public boolean connectedAsWifi() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public void destory() {
        finishAllAvaliableActivity();
    }

    public float getAdsShowInterval() {
        return getValue("show_last_time", 2.5f);
    }

    /**
     * The value is in seconds, with a default of 30 * 60 = 1800; needShowSlpashAd multiplies it by
     * 1000.
     */
    public int getAppSwtichNotShowInterval() {
        return getValue("switch_interval", 30 * 60);
    }

    /**
     * Drops everything from the first '(' and trims, so "3.6.1 (build 5)" becomes "3.6.1" and can
     * go through compareVersions.
     */
    public String getApplicationVersion() {
        String verStr = getVersionName();

        int pos = verStr.indexOf('(');
        if (pos != -1) {
            verStr = verStr.substring(0, pos);
        }
        return verStr.trim();
    }

    public String getCheckDalitLimitDate() {
        return perferences.getString("note_rem_check_date", "");
    }

    public String getCommonUrlInfo() {
        return urlBuilder.getCommomMessage();
    }

    public String getCurrentDate() {
        Calendar calendar = new GregorianCalendar();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        String curDate = dateFormat.format(calendar.getTime());
        return curDate;
    }

    public int getDailyAddNewNoteCount() {
        return perferences.getInt("note_rem_plan_count", 0);
    }

    public int getDailyAddNewNoteLimit() {
        // The limit is stored as a string with default "10"; a stored value that is not an integer
        // makes parseInt throw NumberFormatException.
        String limit = perferences.getString("note_rem_plan_limit", "10");
        return Integer.parseInt(limit);
    }

    public String getIMEI() {
        return urlBuilder.getIMEI();
    }

    public String getKeyFrom() {
        return urlBuilder.getKeyFrom();
    }

    public String getLanguage() {
        if (perferences != null) {
            return perferences.getString(TRAN_LANGUAGE_KEY, "");
        } else {
            return "";
        }
    }

    /**
     * Maps the stored code back to an id by comparing it with the values of ENGLISH, JAPANESE and
     * KOREAN; any other stored value gives FRENCH_ID.
     */
    public int getLanguageId() {
        String lang = getLanguage();
        if ("".equals(lang)) {
            return ENGLISH_ID;
        } else if ("jap".equals(lang)) {
            return JAPANESE_ID;
        } else if ("ko".equals(lang)) {
            return KOREAN_ID;
        }
        else {
            return FRENCH_ID;
        }
    }

    public String getLatestQuery() {
        return this.latestQuery;
    }

    public int getLatestQueryType() {
        return this.latestQueryType;
    }

    /**
     * Opens the file under LOG_PATH for overwriting, not appending. It returns null if the file
     * cannot be opened, and the caller is responsible for closing it.
     */
    public FileWriter getLogFileWrite(String fileName) {
        FileWriter fw = null;
        try {
            fw = new FileWriter(CrashHandler.LOG_PATH + fileName);
        } catch (IOException e) {
            e.printStackTrace();
            fw = null;
        }
        return fw;
    }

    public WebWordPronouncer.WordPronouncerListener getPronounceListener() {
        // Needs onCreate to have created speecher.
        return this.speecher.getListener();
    }

    public ReviewPlanDataBaseOperator getReviewPlanDataBaseOperator() {
        return reviewPlanDbHelper;
    }

    public float getSpeecherVolume() {
        // The volume is stored as a string with default "0.75" and parsed to a float.
        return Float.parseFloat(perferences.getString(VOLUME_KEY, "0.75"));
    }

    /**
     * Returns null after any popActivity until the next pushActivity, because popping clears
     * lastActivityKey.
     */
    public Activity getTopActivity() {
        if (lastActivityKey != null && activityStack != null) {
            return activityStack.get(lastActivityKey);
        }
        return null;
    }

    public String getUA() {
        return urlBuilder.getUA();
    }

    /**
     * Returns def while perferences is still unset, before onCreate; the int overload below does
     * the same.
     */
    public float getValue(String key, float def) {
        if (perferences != null) {
            return perferences.getFloat(key, def);
        } else {
            return def;
        }
    }

    public int getValue(String key, int def) {
        if (perferences != null) {
            return perferences.getInt(key, def);
        } else {
            return def;
        }
    }

    public String getVendor() {
        return urlBuilder.getVendor();
    }

    public String getVersionName() {
        try {
            // Falls back to "1.0.0" if the package lookup fails, the same default that
            // needShowReleaseNote uses for the stored version.
            return getApplicationContext().getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(),
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0.0";
        }
    }

    public void goBackground() {
        mGoBackground = true;
    }

    public void goForeground() {
        mGoBackground = false;
    }

    public void guideOpenClipboard() {
        isDictGuideOpenClipboard = true;
    }

    public void guideOpenClipboardDone() {
        isDictGuideOpenClipboard = false;
    }

    public boolean hasOfflineDict() {
        File offlineDir = new File(DictSetting.ROOT_DIR + "offlinedict");
        // True only for a directory with at least one entry; list() returns null for a path that
        // is not a directory or when an I/O error occurs.
        if (offlineDir.isDirectory() && offlineDir.list() != null && offlineDir.list().length > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void increaseAddNewNoteCount() {
        // Read-modify-write of the daily counter; needUpdateAddNewNoteCount resets it to 0 when a
        // new day starts.
        int daliyCount = perferences.getInt("note_rem_plan_count", 0);
        perferences.edit().putInt("note_rem_plan_count", daliyCount + 1).commit();
    }

    public boolean isAppOnForeground() {

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        // Otherwise the app counts as foreground only when a process named exactly as the package
        // has IMPORTANCE_FOREGROUND.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public boolean isDictGuideOpenClipboard() {
        return isDictGuideOpenClipboard;
    }

    public boolean isEnglish() {
        return ENGLISH.equals(getLanguage());
    }

    public boolean isFromBackground() {
        return this.mGoBackground;
    }

    public boolean isNotifyNoUpdates() {
        return isNotifyNoupdates;
    }

    public boolean isQueryWebFirst() {
        // The setting is a string with default "3" (QUERY_AUTO). 1 means never web first, 2 means
        // web first whenever any network is connected, 3 means only over Wi-Fi, and any other
        // number gives true; a value that is not a number throws.
        int index = Integer.parseInt(perferences.getString("choose_query_type", "3"));
        switch (index) {
        case QUERY_LOCAL_FIRST:
            return false;
        case QUERY_WEB_FIRST:
            return networkEnableToUse();
        case QUERY_AUTO:
            return connectedAsWifi();
        default:
            return true;
        }
    }

    public boolean isSync() {
        return this.isSync;
    }

    /**
     * Example: with 9 notes added and a limit of 10 it returns true; at 10 it returns false.
     */
    public boolean isUnderDaliyLimit() {
        int curAddedCount = getDailyAddNewNoteCount();
        int dailyLimit = getDailyAddNewNoteLimit();
        if (curAddedCount < dailyLimit) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With nothing stored, the current version counts as ignored, so only versions whose dotted
     * numeric parts are higher are offered.
     */
    public boolean isVerionIgnored(String version) {
        String ignoredVersion = perferences.getString(IGNORED_VERSION_KEY, getApplicationVersion());
        return compareVersions(version, ignoredVersion) <= 0;
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9"; a missing
     * part counts as 0, and a part that is not a number is compared as a string.
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Loops to the length of the longer array and treats missing parts as "0", so "2.0" vs "2"
        // compares 2 with 2, then 0 with 0, and returns 0.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                // Parts are compared as ints, so "10" beats "9". If either part fails to parse,
                // the pair falls back to string order, where "10" sorts before "9".
                c = Integer.valueOf(Integer.parseInt(sa)).compareTo(Integer.parseInt(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public void loadHistory() {
        QueryWordsHistory.getInstance().loadHistory(this);
    }

    public boolean needShowNoteReviewNotify() {
        // Only the value "off" suppresses the reminder; any other value, including the default
        // "normal", allows it.
        String canShow = perferences.getString("choose_notes_remind_type", "normal");
        if ("off".equals(canShow)) {
            return false;
        }
        return true;
    }

    public boolean needShowSlpashAd() {
        long switchControlTime = getAppSwtichNotShowInterval();
        // Example: with 1800 seconds stored, the ad is due once more than 1,800,000 ms have passed
        // since the last showSlpashAd call.
        return (System.currentTimeMillis() - lastShowTime > 1000 * switchControlTime);
    }

    public boolean needUpdateAddNewNoteCount() {
        // Compares today's "yyyy.MM.dd" string with the stored check date. When they differ, it
        // stores today and resets the count to 0, so it returns true once per calendar day.
        boolean needRecouont = !getCheckDalitLimitDate().equals(getCurrentDate());
        if (needRecouont) {
            setCheckDaliyLimitDate();
            clearAddNewNoteCount();
        }
        return needRecouont;
    }

    public boolean networkEnableToUse() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            L.d(this, "on create called");
            RunTimeStatHelper.start();
            // instance and perferences are set first because readStatistics, checkDirs and the
            // later helpers reach them through getInstance or the field.
            instance = this;
            activityStack = new HashMap<String, Activity>();
            perferences = PreferenceManager.getDefaultSharedPreferences(this);
            readStatistics();
            // checkDirs runs before the crash handler is installed, so the log directory exists
            // when crash.txt is written.
            checkDirs();
            Stats.init(this);
            CrashHandler.getInstance().init(this);
            QueryWordsHistory.getInstance().loadHistory(this);
            speecher = new WebWordPronouncer(false, 0, DictSetting.PRONOUNCE_DEFAULT_DIR, this);
            speecher.setListener(new WebWordPronouncer.WordPronouncerListener() {
                public void onDownloadFileStart(int type) {
                    int msgId = R.string.loading_speech;
                    // Type 8 selects the UK loading message, types 9 and 10 select the US one, and
                    // any other type keeps the generic message; a failing toast is ignored.
                    switch (type) {
                    case 8:
                        msgId = R.string.loading_speech_UK;
                        break;
                    case 9:
                    case 10:
                        msgId = R.string.loading_speech_US;
                        break;
                    default:
                        break;
                    }
                    try {
                        Toast.makeText(DictApplication.this, msgId, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // the toast is optional; ignore failures
                    }
                }

                public void onPronounceError(Exception e) {
                    // FileNotFoundException is a subclass of IOException, so it has to be tested
                    // first to get the storage message; other exception types show no toast.
                    if (e instanceof FileNotFoundException) {
                        Toast.makeText(
                                DictApplication.this,
                                R.string.can_not_store_speech_file,
                                Toast.LENGTH_SHORT).show();
                    } else if (e instanceof IOException) {
                        Toast
                                .makeText(
                                        DictApplication.this,
                                        R.string.load_speech_failed,
                                        Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onPronounceOfflineDictFile(int promptId) {
                    Toast.makeText(DictApplication.this, promptId, Toast.LENGTH_SHORT).show();
                }
            });
            urlBuilder = new UrlCommonInfoBuilder(this, DictSetting.VENDOR_DEFAULT_FILE,
                    getApplicationVersion(), DictSetting.DICT_PRODUCT, getPackageName());
            softwareUpdater = new SoftwareUpdater(this);
        } catch (Exception e) {
            return;
        }
        try {
            // A failure here is swallowed; the next block has its own catch, which covers the use
            // of the operator.
            reviewPlanDbHelper = new ReviewPlanDataBaseOperator(getApplicationContext());
        } catch (Exception e) {
            // the review plan database is optional at startup
        }
        try {
            // Starts the reminder service only when reminders are not switched off and a review
            // plan exists; otherwise it dismisses the reminder notification.
            if (needShowNoteReviewNotify() && reviewPlanDbHelper.alreadyHaveReviewPlan()) {
                DictReviewTaskNotifyService.startService(this);
            } else {
                DictReviewTaskNotifyService.dismissNotify(this);
            }
            RunTimeStatHelper.end("create application");
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void popActivity(Activity activity) {
        // Removal uses the same toString key as pushActivity.
        activityStack.remove(activity.toString());
        lastActivityKey = null;
    }

    public void prononceSentence(String sntc) {
        speecher.pronounceSentence(sntc);
    }

    public void pronounceWord(String word) {
        DictStatistics.getInstance().increase(31);
        speecher.pronounceWord(word);
    }

    public void pronounceWordForPlayer(String url, String ryteUrl) {
        DictStatistics.getInstance().increase(31);
        speecher.pronounceWordForPlayer(url, ryteUrl);

    }

    public void pronounceWordFormFile(String name) {
        speecher.pronounceFile(name);
    }

    public void pushActivity(Activity activity) {
        // Records the key for getTopActivity; pushing an activity that is already present replaces
        // its entry.
        lastActivityKey = activity.toString();
        activityStack.put(activity.toString(), activity);
    }

    public void readStatistics() {
        // Hands the statistics read to UIOperateController as a command under GENERAL_TOKEN.
        UIOperateController.getInstance().addCommand(UIOperateController.GENERAL_TOKEN,
                new UIOperateController.DictRunnable() {
            @Override
            public void run() {
                DictStatistics.getInstance().read();
            }
        });
    }

    public void resumeSystemVolume() {
        if (speecher != null) {
            speecher.resumeSystemVolume();
        }
    }

    public void runTask(YTask task, Handler handler) {
        // A null task is ignored, and the handler is attached before the runner receives the task.
        if (task == null) {
            return;
        }
        task.setHandler(handler);
        mTaskRunner.runTask(task);
    }

    public void runTasks(YTask[] tasks, Handler handler) {
        if (tasks == null)
            return;

        // Null entries get no handler but stay in the array that is passed to runTaskQueue.
        for (YTask task : tasks) {
            if (task != null) {
                task.setHandler(handler);
            }
        }
        mTaskRunner.runTaskQueue(tasks);
    }

    public void saveDataToFile() {
        // Statistics are saved through a queued command, while the history is saved by a direct
        // call.
        saveStatistics();
        QueryWordsHistory.getInstance().saveHistory(this);
    }

    public void saveStatistics() {
        UIOperateController.getInstance().addCommand(UIOperateController.GENERAL_TOKEN,
                new UIOperateController.DictRunnable() {

            @Override
            public void run() {
                DictStatistics.getInstance().save();
            }

        });
    }

    /**
     * A zero argument leaves that stored value unchanged, so setAdParam(0, 3f) updates only the
     * show time.
     */
    public void setAdParam(int interval, float showTime) {
        if (perferences != null) {
            SharedPreferences.Editor editor = perferences.edit();
            if (interval != 0)
                editor.putInt("switch_interval", interval);
            if (showTime != 0)
                editor.putFloat("show_last_time", showTime);
            editor.commit();
        }
    }

    /**
     * Uses the same format as getCurrentDate, so that needUpdateAddNewNoteCount can compare the
     * two strings directly.
     */
    public void setCheckDaliyLimitDate() {
        Calendar calendar = new GregorianCalendar();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        String curDate = dateFormat.format(calendar.getTime());
        perferences.edit().putString("note_rem_check_date", curDate).commit();
    }

    public void setIsSync(boolean sync) {
        this.isSync = sync;
    }

    public void setLatestQuery(String latestQuery, int style) {
        this.latestQuery = latestQuery;
        this.latestQueryType = style;
    }

    public void setNotifyNoUpdates(boolean isNoUpdates) {
        isNotifyNoupdates = isNoUpdates;
    }

    public void setPronounceListener(WebWordPronouncer.WordPronouncerListener listener) {
        this.speecher.setListener(listener);
    }

    public void showSlpashAd() {
        this.lastShowTime = System.currentTimeMillis();
    }

    public void tryToUploadStatistic(Context context) {
        // Runs once per INDEX_CHECK_INTERVAL. It uploads the statistics and, if auto update is on,
        // starts an update check. It then stores the upload time and resets the counters; the
        // reset comes after the upload so the summary sent still holds the counts.
        if (needUploadStatistics()) {
            tryToUploadStatisticData();
            if (Config.isAutoUpdateOn) {
                setNotifyNoUpdates(false);
                checkUpdates(context, false);
            }
            setLastUploadTime();
            DictStatistics.getInstance().reset();
        }
        // On the first call of a new day, the daily note count is reset and the review database
        // refreshes its note-reminder status.
        if (DictApplication.getInstance().needUpdateAddNewNoteCount()) {
            DictApplication.getInstance().getReviewPlanDataBaseOperator().updateNoteRemStatus();
        }
    }

    public void updateIgnoreVersion(String version) {
        perferences.edit().putString(IGNORED_VERSION_KEY, version).commit();
    }

    /**
     * Maps an id to its stored code; an id outside the four constants matches no case and stores
     * the initial value of language.
     */
    public void updateLanguage(int languageId) {
        String language = "";
        switch (languageId) {
        case ENGLISH_ID:
            language = ENGLISH;
            break;
        case JAPANESE_ID:
            language = JAPANESE;
            break;
        case KOREAN_ID:
            language = KOREAN;
            break;
        case FRENCH_ID:
            language = FRENCH;
            break;
        }
        updateLanguage(language);
    }

    public void updateLanguage(String language) {
        perferences.edit().putString(TRAN_LANGUAGE_KEY, language).commit();
    }

    /**
     * Re-reads the stored volume and applies it to the pronouncer; a change to the volume
     * preference takes effect only when this is called.
     */
    public void updateSpeecherVolume() {
        if (speecher != null) {
            speecher.setVolume(getSpeecherVolume());
        }
    }
}
