/*
 * Downloads one ad image for the id set through AdFileData.formData. run first requires that the
 * mark, .ad and .tmp paths all resolve directly inside the ad directory. If the mark file exists,
 * an ad whose shows are used up is renamed to the newly sent expiry and count, which gives it a
 * fresh run. Otherwise, on Wi-Fi only, run creates the mark, streams the image into id.tmp and
 * renames that to the .ad name, the only form getAdFiles lists.
 */
package com.youdao.dict.adpic;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.HttpClientUtils;
import com.youdao.tasks.YTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 异步请求----广告下载----任务
 * 
 */
public class DownloadAdTask extends YTask {
    private String mUrl = null;
    private AdPicManager.AdFileData mData = null;
    private Context mContext = null;

    public DownloadAdTask(int mtype, String adId, String id, String expiredTime, String showTime, String url,
            Context context) {
        super(mtype);
        this.mUrl = url;
        mData = new AdPicManager.AdFileData();
        mData.formData(adId, id, expiredTime, showTime);
        mContext = context;
    }

    @Override
    public void run() {
        /*
         * 已有标记文件时，若本地广告的展示次数已用完，按新下发的数据重命名；
         * 没有标记文件时，在WiFi下创建标记文件并下载广告图片到.tmp，完成后重命名为.ad
         */
        if (TextUtils.isEmpty(mUrl) || null == mData) {
            return;
        }
        // The id may come from advId text, so a value that contains a separator or .. could name a
        // path outside the directory; such tasks stop here.
        if (!isInAdDir(mData.getMarkFileName()) || !isInAdDir(mData.getFileName())
                || !isInAdDir(mData.getTmpFileName())) {
            return;
        }
        File markFile = new File(mData.getMarkFileName());
        if (markFile.exists()) {
            AdPicManager.AdFileData data = new AdPicManager.AdFileData();
            // When the mark exists but no id_ file is found, as during or after an unfinished
            // download, the method ends without doing anything.
            if (data.parseId(mData.getId())) {
                if (!data.shouldBeShowed()) {
                    File file = new File(data.getFileName());
                    if (file.exists()) {
                        File newFile = new File(mData.getFileName());
                        // The rename keeps the image and replaces only the expiry and count with
                        // the values from the new list.
                        file.renameTo(newFile);
                    }
                }
                return;
            }
        } else {
            if (DictApplication.getInstance().connectedAsWifi()) {
                try {
                    // The mark is created before the download so that other tasks for the same id
                    // take the existing-mark branch; clearTmpFiles removes it again if id.tmp is
                    // left behind.
                    markFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                HttpClientUtils.HttpApnSetting setting = new HttpClientUtils.HttpApnSetting(mContext);
                HttpGet http = new HttpGet(mUrl);
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    setting.setApn(httpClient);
                    HttpResponse response = httpClient.execute(http);
                    HttpEntity httpEntity = response.getEntity();
                    InputStream is = httpEntity.getContent();
                    OutputStream os = new FileOutputStream(mData.getTmpFileName());
                    byte buf[] = new byte[1024];
                    int count = is.read(buf);
                    try {
                        while (count > 0) {
                            os.write(buf, 0, count);
                            Thread.yield();
                            count = is.read(buf);
                        }
                    } catch (IOException e) {
                        // A failed copy removes the .ad, .tmp and mark files, so the id is
                        // downloaded afresh on a later run.
                        if (mData != null) {
                            mData.delete();
                        }
                        e.printStackTrace();
                    } finally {
                        is.close();
                        os.flush();
                        os.close();
                    }
                    // The rename to .ad happens only after the streams are closed, so getAdFiles
                    // never lists a partly written image.
                    File files = new File(mData.getTmpFileName());
                    files.renameTo(new File(mData.getFileName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares canonical forms, so .. and symbolic links are resolved before testing that the
     * parent is exactly the ad directory; a null path or an IOException gives false.
     */
    private static boolean isInAdDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            File base = new File(DictApplication.getInstance().getFilesDir().getAbsolutePath()
                    + DictSetting.AD_PIC_PATH).getCanonicalFile();
            File parent = new File(path).getCanonicalFile().getParentFile();
            return base.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

}
