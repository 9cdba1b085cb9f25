/*
 * Fetches the ad list as a worker task: run builds a GET URL from DictSetting's base and format
 * string, filled with the key-from value, IMEI, screen width and height, and appends the common
 * URL info. It reads the whole response body as a string and sends it in a TYPE_GET_AD_LIST
 * message, whose obj the handler in AdPicManager.updateAdPic parses as a JSON array.
 */
package com.youdao.dict.adpic;

import android.content.Context;
import android.os.Message;

import com.youdao.common.DeviceUtils;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.HttpClientUtils;
import com.youdao.tasks.YTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 异步请求adpic信息的任务
 */
public class DownloadAdPicTask extends YTask {
    public static final int TYPE_GET_AD_LIST = 100;
    private Context mContext = null;

    public DownloadAdPicTask(int mtype, Context context) {
        super(mtype);
        mContext = context;
    }

    private String formUrl() {
        String url = DictSetting.SLPASH_AD_URL;
        url += String.format(DictSetting.SLPASH_AD_PARAM_FORMAT, DictApplication.getInstance().getKeyFrom(),
                DictApplication.getInstance().getIMEI(), DeviceUtils.screenWidth(), DeviceUtils.screenHeight());

        url += DictApplication.getInstance().getCommonUrlInfo();
        return url;
    }

    @Override
    public void run() {
        HttpClientUtils.HttpApnSetting setting = new HttpClientUtils.HttpApnSetting(mContext);
        HttpGet http = new HttpGet(formUrl());
        // Any exception is only printed, so no message is sent and the handler never runs for this
        // request.
        try {
            HttpClient httpClient = new DefaultHttpClient();
            setting.setApn(httpClient);
            HttpResponse response = httpClient.execute(http);
            HttpEntity httpEntity = response.getEntity();
            String xml = EntityUtils.toString(httpEntity);
            Message msg = createMsg(TYPE_GET_AD_LIST);
            msg.obj = xml;
            sentMsg(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
