/*
 * Reacts to SyncUpdator check and download results for the dictionary index page. A successful
 * check records the check time. When the reported version differs from the stored one, it starts a
 * download into the app files directory and remembers the pending version. A successful download
 * then commits that version to preferences and resets the index page. Failed checks only record
 * the time, and failed downloads drop the pending version so a later differing check downloads
 * again.
 */
package com.youdao.dict.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.config.Config;
import com.youdao.dict.widget.DictWebView;

import java.net.URL;
import java.net.URLConnection;

public class DictIndexUpdateListener implements SyncUpdator.UpdateListener {

    private SyncUpdator updator;
    private static final String LAST_CHECK_KEY = "index_update";
    private static final String VERSION_KEY = "index_version";
    private long lastCheckTime = -1;
    private Context ct;

    private String currentVersion;
    private String downloadingVersion = null;

    public DictIndexUpdateListener(SyncUpdator updator) {
        ct = DictApplication.getInstance().getApplicationContext();
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(ct);

        // Defaults to "1" when no version was ever stored, so any other reported version triggers
        // a download.
        currentVersion = preferences.getString(VERSION_KEY, "1");
        this.updator = updator;
    }

    private long getCurrentTime() {
        Time curTime = new Time();
        curTime.setToNow();
        return curTime.toMillis(true);
    }

    private void updateLastCheckTime() {
        lastCheckTime = getCurrentTime();
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(ct);
        preferences.edit().putLong(LAST_CHECK_KEY, lastCheckTime).commit();
    }

    private void updateNewIndex() {
        // Relies on checkSuccess having set downloadingVersion first; the version is saved only
        // after the file download succeeds.
        currentVersion = downloadingVersion;
        downloadingVersion = null;
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(ct);
        preferences.edit().putString(VERSION_KEY, currentVersion).commit();

        DictWebView.resetIndexPage();
    }

    @Override
    public void checkSuccess(String newVersion, String source, boolean forceUpdate) {
        L.d(this, "check success called newVersion = " + newVersion + " source = " + source);
        if (!Config.isUpdateIndex) {
            return;
        }
        updateLastCheckTime();
        // Equal versions, or a missing version or source, skip the download, e.g. stored "1" and
        // reported "1" does nothing.
        if (newVersion != null && source != null && !newVersion.equals(currentVersion)) {
            L.d(this, "download file will call");
            downloadingVersion = newVersion;
            updator.downloadFile(source, ct.getFilesDir().getAbsolutePath() + '/'
                    + DictSetting.INDEX_DEFAULT_FILE, this);
        }
        // Sends a request and discards the response, closing the stream; any error is ignored and
        // the download above is unaffected.
        try {
            String s = "&xmlVersion=3.1"
                + DictApplication.getInstance().getCommonUrlInfo();
            URL url = DictSetting.buildDictQueryUrl("tjjtds", s);
            URLConnection urlc = url.openConnection();
            urlc.connect();
            urlc.getInputStream().close();
        } catch (Exception e) {
        }
    }

    @Override
    public void downloadSuccess(String tmpFileName) {
        updateNewIndex();
    }

    @Override
    public void checkFailed() {
        updateLastCheckTime();
    }

    @Override
    public void downloadFailed() {
        downloadingVersion = null;
    }

}
