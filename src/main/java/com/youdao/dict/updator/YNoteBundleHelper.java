/*
 * Decides whether an update dialog should offer to install YNote as well, and installs a copy
 * bundled in the assets on request. getYNoteBundleInstallInfo returns an empty YNoteBundleInfo,
 * with the checkbox hidden and no URL, unless the SDK is at least YNOTE_MIN_VERSION, an SD card is
 * present and no YNote package is installed. Otherwise it fetches a JSON config on an AsyncTask
 * and waits up to two seconds for it. getResultFromJSON picks the first vendor entry that matches
 * this build's vendor or the all-vendors marker. installBundledApps copies an asset to external
 * storage and opens the installer on it.
 */
package com.youdao.dict.updator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YNoteBundleHelper {

    /**
     * Compared against Build.VERSION.SDK_INT.
     */
    public static final int YNOTE_MIN_VERSION = 8;

    private static final String YNOTE_BUNDLE_INFO_URL = DictSetting.SERVER + "/config/android.json";

    private Context context;

    public class YNoteBundleInfo {
        public boolean showCheckBox = false; // 是否显示 checkbox
        public String yDictURL; // 词典安装包的下载地址
    }

    /**
     * Returns a fresh instance on every call; no state is shared between instances.
     */
    public static YNoteBundleHelper getInstance(Context context) {
        return new YNoteBundleHelper(context);
    }

    private YNoteBundleHelper(Context context) {
        this.context = context;
    }

    /**
     * Expects an array whose first element holds a "ynote-vendors" array of objects with "vendor"
     * and "dict-direct-url". An empty array or a missing key throws JSONException, and the caller
     * then keeps its default info.
     */
    private YNoteBundleInfo getResultFromJSON(String result) throws JSONException {
        String vendor = DictApplication.getInstance().getVendor();
        YNoteBundleInfo info = new YNoteBundleInfo();

        JSONArray root = new JSONArray(result);

        JSONObject firstNode = root.getJSONObject(0);
        JSONArray vendors = firstNode.getJSONArray("ynote-vendors");
        if (vendors == null) {
            return info;
        }

        // The first match wins. With vendors [{vendor:"A"}, {vendor:"YNOTE_BUNDLE_ALL_VENDORS",
        // dict-direct-url:u}] and a build vendor of "B", the second entry matches, giving yDictURL
        // u and showCheckBox true. If nothing matches, the checkbox stays hidden.
        for (int i = 0; i < vendors.length(); i++) {
            JSONObject node = vendors.getJSONObject(i);
            String nodeVendor = node.optString("vendor");
            if (nodeVendor != null
                    && (nodeVendor.equals(vendor) || nodeVendor
                            .equals("YNOTE_BUNDLE_ALL_VENDORS"))) {
                info.yDictURL = node.optString("dict-direct-url");
                info.showCheckBox = true;
                return info;
            }
        }
        return info;
    }

    class DownloadVendorListTask extends AsyncTask<String, String, YNoteBundleInfo> {
        /**
         * Reads the whole response line by line and parses it. Any network or parse failure is
         * caught, and the default info with the checkbox hidden is returned.
         */
        @Override
        protected YNoteBundleInfo doInBackground(String... uri) {
            YNoteBundleInfo info = new YNoteBundleInfo();
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            InputStream stream = null;
            try {
                conn = (HttpURLConnection) new URL(uri[0]).openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(true);
                conn.connect();
                stream = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                String str = null;
                StringBuilder builder = new StringBuilder();
                str = reader.readLine();
                while (str != null) {
                    builder.append(str);
                    str = reader.readLine();
                }
                String result = builder.toString();
                info = getResultFromJSON(result);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // All three resources are released whether or not the read succeeded, and close
                // failures are ignored.
                if (conn != null) {
                    conn.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
            return info;
        }
    }

    /**
     * Copies the asset at path into the app's external Downloads directory and opens the package
     * installer on the copy.
     */
    @SuppressLint("NewApi")
    public static void installBundledApps(Context context, String path) {
        AssetManager am = context.getAssets();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // A null directory means external storage is unavailable, so nothing is copied or
        // launched.
        if (dir == null) {
            return;
        }
        // The current-millis suffix gives each copy a new file name, so an earlier copy is never
        // overwritten.
        String appPath = dir.getAbsolutePath()
                + File.separator + "ynote_lite_" + System.currentTimeMillis() + ".apk";
        InputStream fis = null;
        OutputStream fos = null;
        try {
            fis = am.open(path);
            File f = new File(appPath);
            fos = new FileOutputStream(f);
            int read;
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until read returns -1 at the end of the asset.
            while ((read = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
            fos.flush();

            // Reached only after the full copy and flush; any failure before this launches no
            // installer.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public YNoteBundleInfo getYNoteBundleInstallInfo() {
        YNoteBundleInfo info = new YNoteBundleInfo();

        // Both conditions must hold before any network work is done.
        boolean bundleIsCompatible = Build.VERSION.SDK_INT >= YNOTE_MIN_VERSION;
        bundleIsCompatible = bundleIsCompatible && Util.hasSDCard();

        if (!bundleIsCompatible) {
            return info;
        }
        if (isYNoteInstalled()) {
            return info;
        }

        try {
            // get blocks the calling thread for at most two seconds. On timeout or interruption,
            // info keeps the empty default, and the task's later result is discarded.
            info = new DownloadVendorListTask().execute(YNOTE_BUNDLE_INFO_URL).get(2,
                    TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }
        return info;
    }

    /**
     * Any installed package whose name merely contains "com.youdao.note" counts as installed; a
     * null list counts as not installed.
     */
    public boolean isYNoteInstalled() {
        PackageManager pm = this.context.getPackageManager();
        List<ApplicationInfo> infos = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        if (infos != null) {
            for (ApplicationInfo info : infos) {
                if (info.packageName.contains("com.youdao.note")) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
