/*
 * Keeps a directory of splash ad images in which each file name carries its own state:
 * id_adId_expiredTime_showTime.ad for a ready image, id.tmp while it downloads, and a bare id as
 * the mark that a download was started. updateAdPic deletes expired files and, when no file with a
 * positive count is left, runs DownloadAdPicTask and turns the returned JSON into one
 * DownloadAdTask per ad. getSplashPic picks a random showable file, and showSplashPic lowers its
 * count by renaming it and deletes it once it has expired. AdFileData converts between these names
 * and their fields, and every path is built from the app files dir plus DictSetting.AD_PIC_PATH.
 */
package com.youdao.dict.adpic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.statistics.Stats;
import com.youdao.tasks.YTask;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * adpic消息管理器，负责广告的下载和管理
 * 
 */
public class AdPicManager {
    /**
     * 根据消息Id对应的更新
     */
    public static final int ID_DOWNLOAD_AD_LIST = 100;
    /**
     * Both values are passed as YTask types; the list handler in updateAdPic compares msg.arg1
     * with ID_DOWNLOAD_AD_LIST.
     */
    public static final int ID_DOWNLOAD_AD = 101;
    /**
     * 广告图片文件的后缀
     */
    public static final String AD_SUFFIX = ".ad";
    public static final String AD_TMP_SUFFIX = ".tmp";
    /**
     * id是md5生成的，剩下的部分包括广告id、过期时间和展示次数 格式为：
     * id_adId_expiredTime_showTime.ad；包含ad的文件，都是本地存储的图片；
     * 包含tmp的是在网络传输过程中的缓冲文件 id.tmp；没有后缀名的，表示在下发的数据中已存在，但本地文件还未下载的
     */

    /**
     * 删除.tmp缓冲文件及其对应的标记文件
     */
    public static void clearTmpFiles() {
        // Deletes every .tmp file in the ad directory together with the bare mark file of the same
        // id, so an ad whose download never reached its final rename loses its mark, and a later
        // DownloadAdTask downloads it again instead of skipping it.
        File file = new File(DictApplication.getInstance().getFilesDir().getAbsolutePath() + DictSetting.AD_PIC_PATH);
        if (file.exists() && file.isDirectory()) {
            File list[] = file.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.endsWith(AD_TMP_SUFFIX)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            for (int i = 0; i < list.length; i++) {
                String fileName = list[i].getAbsolutePath();
                // Stripping the suffix gives the mark name, e.g. a1.tmp gives a1.
                File check = new File(fileName.substring(0, fileName.length() - AD_TMP_SUFFIX.length()));
                list[i].delete();
                if (check.exists()) {
                    // 同时删除对应的标记文件
                    check.delete();
                }

            }
        }
    }

    /**
     * The filter in getAdFiles reads this field because listFiles passes it no extra arguments, so
     * getAdFiles must assign it before listing.
     */
    private static boolean sHasZeroShowTimeFiles = false;

    /**
     * 得到本地的.ad广告文件，除去.tmp和标记文件
     * 
     * @return 广告图片文件，hasZeroShowTimeFiles为false时只含展示次数>0的
     */
    public static File[] getAdFiles(boolean hasZeroShowTimeFiles) {
        sHasZeroShowTimeFiles = hasZeroShowTimeFiles;
        File file = new File(DictApplication.getInstance().getFilesDir().getAbsolutePath() + DictSetting.AD_PIC_PATH);
        if (!file.exists() || !file.isDirectory()) {
            // When mkdirs succeeds, a first call on a fresh install returns an empty array rather
            // than null.
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            File list[] = file.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.endsWith(AD_SUFFIX)) {
                        if (!sHasZeroShowTimeFiles) {
                            // Reads the count between the last '_' and '.ad': for a1_7_99_3.ad the
                            // scan stops at the '_' before 3, so showTime is 3 and the file is
                            // kept, while a name ending in _0.ad is dropped and a name with no '_'
                            // is rejected.
                            int endIndex = filename.length() - AD_SUFFIX.length();
                            int startIndex = endIndex - 1;
                            while (startIndex >= 0 && filename.charAt(startIndex) != '_') {
                                startIndex--;
                            }
                            if (startIndex < 0 || startIndex > endIndex) {
                                return false;
                            }
                            int showTime = Integer.parseInt(filename.substring(startIndex + 1, endIndex));
                            if (showTime <= 0) {
                                return false;
                            }
                        }

                        return true;
                    } else {
                        return false;
                    }
                }
            });

            return list;

        } else {
            return null;
        }
    }

    /**
     * 从本地广告文件中随机得到一条，作为展示
     * 
     * @return 展示次数>0的广告图片文件或空
     */
    public static File getSplashPic() {
        // Only files with a count above 0 are candidates.
        File list[] = getAdFiles(false);
        if (null != list && list.length != 0) {
            int size = list.length;
            if (list.length == 1) {
                return list[0];
            }
            int randomIndex = -1;
            // Math.random() lies in [0,1), so the product lies in [0,size) on the first pass; with
            // size 3 and a draw of 0.7 the index is 2.
            while (randomIndex < 0 || randomIndex >= size) {
                randomIndex = (int) ((Math.random()) * ((size)));
            }
            return list[randomIndex];
        }
        return null;
    }

    /**
     * True when at least one .ad file still has a positive count; unexpired files whose count is 0
     * do not count.
     */
    public static boolean hasAdFiles() {
        File list[] = getAdFiles(false);
        if (list != null && list.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * 将要显示的广告图片文件，显示一次后次数减一，并更新文件，如果已过期，删除
     */
    public static void showSplashPic(File file) {
        // Null is ignored, since getSplashPic returns null when nothing can be shown.
        if (null != file) {
            AdFileData data = new AdFileData();
            data.parseFileData(file.getAbsolutePath());
            Stats.doSlapshAdStatistics("show_splash_ad_id", "", data.getAdId());
            // Lowers the parsed count, after which getFileName gives the name with the new count,
            // e.g. a1_7_99_3.ad becomes a1_7_99_2.ad.
            data.show(1);
            String newFile = data.getFileName();
            if (!newFile.equals(file.getAbsoluteFile())) {
                // The remaining count is stored only in the file name, so this rename is what
                // makes the decrement last.
                file.renameTo(new File(newFile));
            }
            // Expiry is checked after the show, so an ad past its expiry time is still shown this
            // once before its files are removed.
            if (data.shouldBeDeleted()) {
                data.delete();
            }
        }
    }

    /**
     * 删除过期的广告文件，本地没有可展示的广告时下载新的广告列表
     */
    public static void updateAdPic(Context context) {
        // Lists files with a count of 0 as well, so expired ones are removed even when their shows
        // are used up.
        File localFiles[] = getAdFiles(true);
        if (localFiles != null && localFiles.length > 0) {
            AdFileData data = new AdFileData();
            int len = localFiles.length;
            for (int i = 0; i < len; i++) {
                // One AdFileData is reused; parseFileData overwrites each field it reaches.
                data.parseFileData(localFiles[i].getAbsolutePath());
                if (data.shouldBeDeleted()) {
                    data.delete();
                }
            }
        }
        // Checks again with zero-count files left out: any unexpired ad with shows left blocks a
        // new list download.
        if (hasAdFiles()) {
            // 本地有广告文件，不更新
            return;
        }
        // The handler subclass carries the Context into handleMessage, where it is passed to every
        // DownloadAdTask.
        DictApplication.getInstance().runTask(new DownloadAdPicTask(ID_DOWNLOAD_AD_LIST, context),
                new HandlerWithContext(context) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.arg1 == ID_DOWNLOAD_AD_LIST && msg.arg2 == 100 && null != msg.obj) {
                            String jsonMsg = (String) msg.obj;
                            if (jsonMsg != null && jsonMsg.length() != 0) {
                                try {
                                    JSONArray jsonArray = new JSONArray(jsonMsg);
                                    // Only the first element of the array is read; its expiredTime
                                    // applies to every entry of its ads array, and its two
                                    // interval values go to DictApplication.setAdParam, each
                                    // defaulting to 0.
                                    JSONObject oneWeekAd = jsonArray.optJSONObject(0);
                                    if (oneWeekAd == null) {
                                        return;
                                    }
                                    String expiredTime = oneWeekAd.optString("expiredTime");
                                    int appSwitchNotShowInterval = oneWeekAd.optInt("appSwitchNotShowInterval", 0);
                                    float adsShowInterval = (float) oneWeekAd.optDouble("adsShowInterval", 0);
                                    DictApplication.getInstance().setAdParam(appSwitchNotShowInterval, adsShowInterval);
                                    JSONArray ads = oneWeekAd.optJSONArray("ads");
                                    if (ads == null) {
                                        return;
                                    }
                                    YTask[] tasks = new YTask[ads.length()];
                                    for (int i = 0; i < ads.length(); i++) {
                                        JSONObject pic = ads.optJSONObject(i);
                                        String url = pic.optString("mimeSrc");
                                        String advId = pic.optString("advId");
                                        // The local id is the MD5 form of the image URL, so the
                                        // same URL maps to the same mark and file names across
                                        // list downloads; advId is used when the conversion
                                        // returns null.
                                        String id = Util.convertStringToMD5Format(url);
                                        if (id == null) {
                                            id = pic.optString("advId");
                                        }
                                        // maxShowTime defaults to "1"; expiredTime and maxShowTime
                                        // are parsed as numbers inside the DownloadAdTask
                                        // constructor.
                                        tasks[i] = new DownloadAdTask(ID_DOWNLOAD_AD, advId, id, expiredTime, pic
                                                .optString("maxShowTime", "1"), url, mContext);
                                    }
                                    // All downloads are submitted together, with no handler for
                                    // their results.
                                    DictApplication.getInstance().runTasks(tasks, null);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 广告数据类，存放解析出来的广告细节
     * 
     */
    public static class AdFileData {
        /**
         * mId is the first segment of every name; getMarkFileName needs only mId, while
         * getFileName and getTmpFileName also need mAdId.
         */
        String mId = null;
        /**
         * Expiry as a number in the yyyyMMddHHmmss form that shouldBeDeleted compares against; it
         * stays 0 until set.
         */
        private long mExpiredTime = 0;
        private int mShowTime = 0;
        private String mAdId = null;

        public String getId() {
            return mId;
        }

        public String getAdId() {
            return mAdId;
        }

        /**
         * expiredTime and showTime must be decimal strings, because Integer.parseInt and
         * Long.parseLong throw NumberFormatException otherwise.
         */
        public void formData(String adId, String id, String expiredTime, String showTime) {
            this.mAdId = adId;
            this.mId = id;
            this.mShowTime = Integer.parseInt(showTime);
            this.mExpiredTime = Long.parseLong(expiredTime);
        }

        /**
         * 解析文件名
         * 
         * @param fileName 文件名
         * @return 解析结果
         */
        public boolean parseFileData(String fileName) {
            // A null or empty name returns false and leaves the fields unchanged.
            if (null == fileName || fileName.length() == 0) {
                return false;
            }
            // Splits a full path from the right: the count follows the last '_', expiry and adId
            // follow the two '_' before it, and the id follows the last '/'. For /d/a1_7_99_3.ad
            // this gives id a1, adId 7, expiry 99 and count 3, so adId, expiry and count must not
            // contain '_'.
            int endIndex = fileName.length() - AD_SUFFIX.length();
            int startIndex = endIndex - 1;
            while (startIndex >= 0 && fileName.charAt(startIndex) != '_') {
                startIndex--;
            }
            if (startIndex < 0 || startIndex > endIndex) {
                return false;
            }
            mShowTime = Integer.parseInt(fileName.substring(startIndex + 1, endIndex));
            /* 得到了展示次数 */

            endIndex = startIndex;
            startIndex = endIndex - 1;
            while (startIndex >= 0 && fileName.charAt(startIndex) != '_') {
                startIndex--;
            }
            // Each field is assigned as its segment is read, so a false return from a later step
            // leaves the earlier fields already overwritten.
            if (startIndex < 0 || startIndex > endIndex) {
                return false;
            }
            mExpiredTime = Long.parseLong(fileName.substring(startIndex + 1, endIndex));
            /* 得到了过期时间 */
            endIndex = startIndex;
            startIndex = endIndex - 1;
            while (startIndex >= 0 && fileName.charAt(startIndex) != '_') {
                startIndex--;
            }
            if (startIndex < 0 || startIndex > endIndex) {
                return false;
            }
            mAdId = fileName.substring(startIndex + 1, endIndex);
            /* 得到了广告id */
            endIndex = startIndex;
            startIndex = endIndex - 1;
            // The id segment ends at the path separator, so a bare file name with no '/' is
            // rejected.
            while (startIndex >= 0 && fileName.charAt(startIndex) != '/') {
                startIndex--;
            }
            if (startIndex < 0 || startIndex > endIndex) {
                return false;
            }
            mId = fileName.substring(startIndex + 1, endIndex);
            /* 得到了id */

            return true;
        }

        /**
         * Finds the .ad file for an id: the bare mark file must exist, and the directory is then
         * searched for a name whose text before its first '_' equals mId, which leaves out the
         * mark itself and id.tmp because neither contains '_'.
         */
        public boolean parseId(String id) {
            if (null == id || id.length() == 0) {
                return false;
            }
            this.mId = id;
            File file = new File(getMarkFileName());
            if (!file.exists()) {
                return false;
            }
            File parentFile = file.getParentFile();
            File[] list = parentFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // contains is a quick first test; the exact prefix test follows.
                    if (filename.contains(mId)) {
                        int len = filename.length();
                        int index = 0;
                        while (index < len) {
                            if (filename.charAt(index) == '_') {
                                break;
                            }
                            index++;
                        }
                        if (index < len) {
                            if (mId.equals(filename.subSequence(0, index))) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
            if (list != null && list.length > 0) {
                // If several names share the prefix, the order from listFiles decides which one is
                // parsed.
                File find = list[0];
                return parseFileData(find.getAbsolutePath());
            } else {
                return false;
            }
        }

        /**
         * @return 广告图片的本地文件名
         */
        public String getFileName() {
            // Null while mId or mAdId is unset, e.g. before any parse.
            if (mId == null || mAdId == null) {
                return null;
            }
            return DictApplication.getInstance().getFilesDir().getAbsolutePath() + DictSetting.AD_PIC_PATH + mId + "_"
                    + mAdId + "_" + String.valueOf(mExpiredTime) + "_" + String.valueOf(mShowTime) + AD_SUFFIX;
        }

        /**
         * @return 广告图片网络缓存的文件名
         */
        public String getTmpFileName() {
            if (mId == null || mAdId == null) {
                return null;
            }
            return DictApplication.getInstance().getFilesDir().getAbsolutePath() + DictSetting.AD_PIC_PATH + mId
                    + AD_TMP_SUFFIX;
        }

        /**
         * @return 广告图片标记文件名
         */
        public String getMarkFileName() {
            if (mId == null) {
                return null;
            }
            return DictApplication.getInstance().getFilesDir().getAbsolutePath() + DictSetting.AD_PIC_PATH + mId;
        }

        /**
         * @return 广告图片是否已过期，应该被删除
         */
        public boolean shouldBeDeleted() {
            // Formats the current local time as yyyyMMddHHmmss and compares it as a number, so
            // mExpiredTime must use the same 14-digit form; an unset value of 0 always counts as
            // expired.
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String current = sdf.format(date);
            if (Long.parseLong(current) > mExpiredTime) {
                return true;
            }
            return false;
        }

        /**
         * @return 广告图片是否还能显示
         */
        public boolean shouldBeShowed() {
            if (mShowTime > 0) {
                return true;
            }
            return false;
        }

        /**
         * 广告展示showTime次，剩余展示次数不小于0
         */
        public void show(int showTime) {
            // The count never drops below 0: with 1 left, show(3) leaves 0, and at 0 nothing
            // changes.
            if (mShowTime > 0) {
                mShowTime -= showTime;
                if (mShowTime < 0)
                    mShowTime = 0;
            }
        }

        /**
         * 删除本地和网络缓存的广告图片文件
         */
        public void delete() {
            // Removing the mark as well lets a later DownloadAdTask for this id download it again.
            File file = new File(getFileName());
            if (file.exists()) {
                file.delete();
            }
            file = new File(getTmpFileName());
            if (file.exists()) {
                file.delete();
            }
            file = new File(getMarkFileName());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Gives the anonymous handler in updateAdPic a field that holds the caller's Context.
     */
    private static class HandlerWithContext extends Handler {
        protected Context mContext = null;

        public HandlerWithContext(Context context) {
            mContext = context;
        }
    }
}
