/*
 * Holds the app's fixed paths, limits and server addresses as static constants, offers static
 * builders for query and update URLs, and runs the preference screen. The screen loads its
 * preferences from XML in onCreate and listens to the shared preferences from onCreate until
 * onDestroy. While it listens, a changed clipboard, reminder or quick-lookup setting takes effect
 * through onSharedPreferenceChanged. Two preference keys are handled on click before the base
 * class sees them.
 */
package com.youdao.dict;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AdapterView;

import com.youdao.dict.activity.NPSActivity;
import com.youdao.dict.activitywithstack.PreferenceActivityWithStack;
import com.youdao.dict.backend.ClipboardWatcher;
import com.youdao.dict.config.Config;
import com.youdao.dict.review.DictReviewTaskNotifyService;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's settings: the constants and server addresses the code shares, and the settings screen.
 * Every server address is built from one base, the system property "dict.server".
 */
public class DictSetting extends PreferenceActivityWithStack implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static final boolean ON_TEST = false;

    /**
     * Computed once, when the class loads, from the external storage path. OCR_IMG_PATH appends to
     * it directly and relies on its trailing slash; the other file names here are relative.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath()
            + "/Youdao/Dict/";
    public static final String PRONOUNCE_DEFAULT_DIR = "yd_speech";
    public static final String OCR_IMG_PATH = ROOT_DIR + "ocr/";
    public static final String HISTORY_DEFAULT_FILE = "history";
    /** DictWebView reads this name as the downloaded index page. */
    public static final String INDEX_DEFAULT_FILE = "index.htm";
    public static final String VENDOR_DEFAULT_FILE = "vendor";
    public static final String LOCAL_DICT_DEFAULT_DIR = "dict/";
    public static final String AD_PIC_PATH = "/adpic/";
    public static final String DICT_PRODUCT = "mdict";
    public static final int MAX_HISTORY_NUMBER = 50;
    public static final int MAX_SUGGEST_NUMBER = 10;
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000, and the L suffix makes the product a
     * long.
     */
    public static final long INDEX_CHECK_INTERVAL = 24 * 3600 * 1000L;

    public static final String DOMOB_AD_KEY = "domob-publisher-id";
    public static final String INMOBI_AD_KEY = "inmobi-app-id";

    /**
     * Read once at class initialization. Every constant and builder below uses the value the
     * property had at that moment, so setting the property later changes nothing here.
     */
    public static final String SERVER = System.getProperty("dict.server", "http://dict.example.com");

    public static final String STATS_URL = SERVER + "/stats";
    /**
     * Ends with '?', so callers append their own query parameters; the splash and push register
     * URLs follow the same pattern.
     */
    public static final String ONLINE_DICT_LIST_URL = SERVER + "/offlinedict/list?";
    /** flag: begin, resume or finish; then the file name. */
    public static final String DOWN_LOAD_URL_FORMAT = SERVER + "/offlinedict/download?flag=%s&file=%s";
    public static final String SLPASH_AD_URL = SERVER + "/splashad?";
    /**
     * Filled by String.format with two strings and then two integers for the %d slots.
     */
    public static final String SLPASH_AD_PARAM_FORMAT = "adkeyfrom=%s&adimei=%s&width=%d&height=%d";
    public static final String PUSH_REGISTER_URL = SERVER + "/push/register?";
    /**
     * Ends at 'rev=' so the caller appends the revision value directly.
     */
    public static final String PUSH_URL = SERVER + "/push/pull?rev=";
    public static final String SPEACH_URL = SERVER + "/speech?audio=";
    /**
     * The three sound URLs share the speech path and differ only in the type value. Each ends at
     * 'audio=' so the caller appends the word.
     */
    public static final String SOUND_UK = SERVER + "/speech?type=1&audio=";
    public static final String SOUND_US_A = SERVER + "/speech?type=2&audio=";
    public static final String SOUND_US_B = SERVER + "/speech?type=3&audio=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The quick-lookup flag picks which of two XML screens to load, and the notes preferences
        // are appended below it in either case.
        addPreferencesFromResource(Config.isNeedQuickDict ? R.xml.preferences
                : R.xml.perference_without_quick_dict);
        addPreferencesFromResource(R.xml.notepreferences);
        // Registered here and removed in onDestroy, so changes are acted on only while this screen
        // exists.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // A long press on a row goes to its preference when it takes one (the clipboard shortcut).
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The list rows are the Preference objects themselves. A row that implements
                // View.OnLongClickListener decides whether the press is consumed; any other row
                // returns false so normal handling goes on.
                Object row = parent.getItemAtPosition(position);
                return row instanceof View.OnLongClickListener
                        && ((View.OnLongClickListener) row).onLongClick(view);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the preferences from calling back into a
        // destroyed activity.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        // Returning true for either key keeps the base class from handling the click, and other
        // keys fall through to it.
        if ("check_update".equals(preference.getKey())) {
            // The notify-no-updates flag is set before the check starts, and the second argument
            // true is passed on to checkUpdates.
            DictApplication.getInstance().setNotifyNoUpdates(true);
            DictApplication.getInstance().checkUpdates(this, true);
            return true;
        } else if ("nps".equals(preference.getKey())) {
            startActivity(new Intent(this, NPSActivity.class));
            return true;
        }
        return super.onPreferenceTreeClick(screen, preference);
    }

    /** The clipboard watcher, the quick lookup entry and the review reminder follow at once. */
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if ("clipboard_watcher".equals(key)) {
            // A missing value counts as on, since the default is true.
            if (preferences.getBoolean(key, true)) {
                ClipboardWatcher.startWatch(this);
            } else {
                ClipboardWatcher.stopWatch(this);
            }
        } else if ("choose_notes_remind_type".equals(key)) {
            // The reminder service follows the application's own decision, not the new value of
            // this key.
            if (DictApplication.getInstance().needShowNoteReviewNotify()) {
                DictReviewTaskNotifyService.startService(this);
            } else {
                DictReviewTaskNotifyService.stopService(this);
            }
        } else if ("quick_query".equals(key)) {
            // Called on any change to this key, with no check of its new value here.
            DictApplication.showQuickDictNotification(this);
        }
    }

    public static int getApplicationIcon() {
        return Config.isMoto() ? R.drawable.icon_moto : R.drawable.icon;
    }

    public static WebSettings.TextSize getTextSize(Context context) {
        // Stores the enum constant's name and defaults to NORMAL. valueOf throws
        // IllegalArgumentException for a stored string that matches no TextSize name.
        String size = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "font_size", WebSettings.TextSize.NORMAL.name());
        return WebSettings.TextSize.valueOf(size);
    }

    private static URL buildQueryUrl(String path, String word, String selection)
            throws MalformedURLException {
        // Ensures one '&' separates the word from the extra parameters. For example, 'le=eng'
        // becomes '&le=eng' and '&le=eng' is left alone, so buildDictQueryUrl("apple", "le=eng")
        // gives SERVER + "/search?q=apple&le=eng".
        if (selection == null || !selection.startsWith("&")) {
            selection = "&" + selection;
        }
        // Only the word is URL-encoded. The selection goes in as given, so it must already be
        // encoded.
        return new URL(SERVER + path + "?q=" + URLEncoder.encode(word) + selection);
    }

    public static URL buildDictQueryUrl(String word, String selection)
            throws MalformedURLException {
        return buildQueryUrl("/search", word, selection);
    }

    public static URL buildTranQueryUrl(String word, String selection)
            throws MalformedURLException {
        return buildQueryUrl("/translate", word, selection);
    }

    public static URL buildWikiQueryUrl(String word, String selection)
            throws MalformedURLException {
        return buildQueryUrl("/wiki", word, selection);
    }

    public static String buildIndexUpdateUrl(String commonInfo, String statSummary) {
        // Both parts are appended after '?' with nothing between them, so statSummary must begin
        // with its own '&' to stay a separate parameter.
        return SERVER + "/index/update?" + commonInfo + statSummary;
    }

    public static String buildSoftwareUpdateUrl(String commonInfo, boolean userForce) {
        // commonInfo follows the boolean directly, as in force=true followed by commonInfo, so it
        // must start with '&'.
        return SERVER + "/update?force=" + userForce + commonInfo;
    }

    /** The account goes in the request's body, see DictNotesSyncServer.login. */
    public static String buildLoginUrl() {
        return SERVER + "/login";
    }

    public static String buildSyncNoteUrl() {
        return SERVER + "/notes/sync";
    }
}
