/*
 * Queues statistics log strings in a SQLite table and uploads them in batches over HTTP POST.
 * Every database and network step runs in StatisticsHandler on the looper from Daemon.looper(),
 * one message at a time, while checkAndUpload, force and close only post messages from the calling
 * thread and push adds only a row-count check. Rows are deleted only after an upload is answered
 * with a 2xx status, so a failed upload leaves them for the next attempt. Once closed is set, no
 * new messages are accepted and the database is released on the handler thread.
 */
package com.youdao.dict.statistics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.utils.Daemon;
import com.youdao.dict.common.utils.HttpClientUtils;
import com.youdao.dict.common.utils.L;
import com.youdao.dict.common.utils.UrlCommonInfoBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class StatisticsManager {
    final Handler handler;
    StatisticsDB sdb;
    private volatile boolean closed;//判断db是否被关闭，如果关闭了不能上传
    private HttpClientUtils.HttpApnSetting apnSetting;
    private UrlCommonInfoBuilder urlBuilder;

    /**
     * Message codes for handleMessage: upload when enough rows wait, upload unconditionally, and
     * insert the message's string.
     */
    static final int CHECK_AND_UPLOAD = 1;
    static final int FORCE_UPLOAD = 2;
    static final int ADD_ITEM = 3;

    /**
     * An insert that finds at least COUNT rows already stored uploads at once, at MAX stored rows
     * new items are dropped, and UPLOAD_INTERVAL is the delay in ms before the forced upload that
     * follows the first row inserted into an empty table.
     */
    static final int COUNT = 16;//达到一定数量进行upload
    static final int MAX = 128;//最大存储数量
    static final int UPLOAD_INTERVAL = 15000;

    /**
     * @param db  日志对应的db
     */
    StatisticsManager(final Context context, final String db) {
        handler = new StatisticsHandler();
        // Without a context the manager has a handler but no database, so pushed items are queued
        // and then discarded, and uploads return early before the unset url builder is ever used.
        if (context == null) {
            return;
        }

        SQLiteDatabase sdb = null;
        // A failed open leaves sdb null, with the same effect as a null context.
        try {
            sdb = context.getApplicationContext().openOrCreateDatabase(db, Context.MODE_PRIVATE, null);
        } catch (SQLiteException e) {
        }
        if (sdb != null) {
            this.sdb = new StatisticsDB(sdb);
        }
        apnSetting = new HttpClientUtils.HttpApnSetting(DictApplication.getInstance().getApplicationContext());
        urlBuilder = new UrlCommonInfoBuilder(DictApplication.getInstance(), DictSetting.VENDOR_DEFAULT_FILE,
                DictApplication.getInstance().getApplicationVersion(), DictSetting.DICT_PRODUCT,
                DictApplication.getInstance().getPackageName());
    }

    //doUpload做统计日志的上传，如果上传成功后，将这前面的所有日志删掉
    private void doUpload() {
        if (closed || sdb == null || sdb.count() == 0) {
            return;
        }

        // The id is taken before reading so the later delete is bounded by the same id as the
        // query; uploads and inserts share the handler thread, so no row is added in between.
        final long maxId = sdb.maxId();
        Cursor c = sdb.queryBeforeId(maxId);
        //拼接一个json格式的String
        StringBuffer buf = new StringBuffer();
        try {
            // Each stored string becomes one array element, e.g. rows {"a":1} and {"b":2} give
            // [{"a":1},{"b":2}].
            buf.append('[');
            if (c.moveToFirst()) {
                buf.append(c.getString(0));
            } else {
                return;
            }

            while (c.moveToNext()) {
                buf.append(',');
                buf.append(c.getString(0));
            }
            buf.append(']');
        } catch (Exception e) {
            // A read error returns without uploading or deleting; finally still closes the cursor
            // on every path.
            return;
        } finally {
            c.close();
        }
        if (doUpload(buf.toString())) {
            sdb.deleteBeforeId(maxId);
        }
    }

    //上传接口
    private boolean doUpload(String content) {
        boolean doSuccess = false;
        if (content != null && content.length() > 0) {
            //get response
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpPost httpRequest = new HttpPost(DictSetting.STATS_URL);
                List<NameValuePair> params =
                        new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("batchLog", content));//此处的content即是对应的JSON
                params.add(new BasicNameValuePair("category", "android"));
                params.add(new BasicNameValuePair("method", "batchLog"));
                params.add(new BasicNameValuePair("imei", urlBuilder.getIMEI()));
                params.add(new BasicNameValuePair("screen", urlBuilder.getScreenInfo()));
                params.add(new BasicNameValuePair("model", urlBuilder.getModel()));
                params.add(new BasicNameValuePair("mid", urlBuilder.getMid()));
                params.add(new BasicNameValuePair("vendor", urlBuilder.getVendor()));
                params.add(new BasicNameValuePair("keyfrom", urlBuilder.getKeyFrom()));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                httpRequest.setEntity(entity);
                apnSetting.setApn(httpClient);
                HttpResponse httpResponse = httpClient.execute(httpRequest);//调用网络上传
                // Integer division keeps only the status class: 200 and 204 both give 2 while 304
                // gives 3, so only a 2xx answer counts as success.
                doSuccess = (httpResponse.getStatusLine().getStatusCode() / 100) == 2;
                entity.consumeContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return doSuccess;
    }

    //检查上传
    public void checkAndUpload() {
        if (closed) {
            return;
        }
        handler.sendEmptyMessage(CHECK_AND_UPLOAD);
    }

    public void close() {
        if (closed) {
            return;
        }

        closed = true;
        // The database is closed on the handler's thread, after the upload or insert under way
        // and the inserts already queued; later messages find no database.
        handler.post(new Runnable() {
            public void run() {
                if (sdb != null) {
                    sdb.close();
                    sdb = null;
                }
            }
        });
    }

    //强制上传
    public void force() {
        if (closed) {
            return;
        }
        handler.sendEmptyMessage(FORCE_UPLOAD);
    }

    //判断是否关闭了统计日志
    public boolean isClosed() {
        return closed;
    }

    /**
     * Returns whether the item was queued, not stored: this count check runs before the queued
     * insert, so handleMessage checks MAX again; false means closed, full, or the message could
     * not be sent.
     */
    public boolean push(final String content) {
        if (!closed) {
            L.d("stats", content);
            int count = 0;
            if (sdb != null) {
                count = sdb.count();
            }
            if (count < MAX) {
                return handler.sendMessage(handler.obtainMessage(ADD_ITEM, content));
            }//最大存储MAX个，超出则不存入
        }
        return false;
    }

    class StatisticsHandler extends Handler {
        public StatisticsHandler() {
            super(Daemon.looper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_AND_UPLOAD) {
                // Below COUNT waiting rows nothing is sent here.
                if (sdb != null && sdb.count() >= COUNT) {
                    doUpload();
                }
            } else if (msg.what == FORCE_UPLOAD) {
                doUpload();
            } else if (msg.what == ADD_ITEM) {
                String content = (String) msg.obj;
                if (sdb == null) {
                    return;
                }
                // This is the row count before the insert below.
                final int count = sdb.count();
                if (count >= MAX) {
                    return;
                }
                final long id = sdb.push(content);
                if (id > 0) {
                    // A table that already held COUNT or more rows uploads now, e.g. the 17th row
                    // triggers it; the first row into an empty table instead schedules one
                    // FORCE_UPLOAD after UPLOAD_INTERVAL, removing any earlier one so only a
                    // single timer is pending.
                    if (count >= COUNT) {
                        doUpload();
                    } else if (count == 0) {
                        removeMessages(FORCE_UPLOAD);
                        sendEmptyMessageDelayed(FORCE_UPLOAD, UPLOAD_INTERVAL);
                    }
                }
            }
        }
    }
}
