/*
 * Downloads one update package from a URL passed in the starting intent into a new timestamped
 * .apk file in the app's external downloads directory, reporting to an optional ResultReceiver.
 * onHandleIntent runs on the IntentService worker thread. It creates the file and sends its path
 * first, then streams the body through downloadOneFile, which sends per-chunk progress, and
 * finally sends the success code. The finally block always closes the file and the HTTP client,
 * and it always sends a last progress of 100. Because of that, the receiver can tell success only
 * from DOWNLOAD_SERVICE_SUCCESS, not from reaching 100.
 */
package com.youdao.dict.updator;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.youdao.dict.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 词典更新包下载服务
 */
public class YNoteBundleUpdateDownloadService extends IntentService {
    /**
     * Intent extra keys; onHandleIntent reads the direct URL and the receiver under these.
     */
    public static final String KEY_DICT_DOWNLOAD_URL = "dict-direct-url";
    public static final String KEY_YNOTE_DOWNLOAD_URL = "download-ynote-url";
    public static final String KEY_PROGRESS_RECEIVER = "receiver";

    /**
     * Result codes for ResultReceiver.send, letting the receiver tell progress, file-path and
     * success messages apart by code alone.
     */
    public static final int UPDATE_PROGRESS = 8344;
    public static final int DICT_UPDATE_FILE_PATH = 8345;
    public static final int DOWNLOAD_SERVICE_SUCCESS = 8346;
    
    public YNoteBundleUpdateDownloadService() {
        super("YNoteBundleUpdateDownloadService");
    }
    
    /**
     * Streams the body of a GET on url into os, without closing os. Progress is sent as
     * baseProgress plus the percentage of bytes received so far.
     */
    private void downloadOneFile(HttpClient httpclient, String url, OutputStream os, int baseProgress, ResultReceiver receiver) throws IOException {
        HttpGet get = new HttpGet(url);
        HttpResponse resp = httpclient.execute(get);
        int statusCode = resp.getStatusLine().getStatusCode();
        // A non-2xx status aborts the request so the connection is released, and the IOException
        // is handled by onHandleIntent like any other I/O failure.
        if (statusCode < 200 || statusCode >= 300) {
            get.abort();
            throw new IOException("Unexpected HTTP status " + statusCode);
        }
        HttpEntity entity = resp.getEntity();
        // getContentLength is -1 when the server gives no length, which disables progress reports
        // below rather than dividing by zero.
        int totalSize = entity != null ? (int) entity.getContentLength() : -1;

        if (entity != null) {
            InputStream is = entity.getContent();
            int count = 0;
            int currlen = 0;
            byte[] buffer = new byte[1024];
            while (true) {
                count = is.read(buffer);
                // read returns -1 at end of stream; zero is also treated as the end.
                if (count <= 0)
                    break;
                os.write(buffer, 0, count);
                currlen += count;
                // report progress
                if (receiver != null && totalSize > 0) {
                    Bundle resultData = new Bundle();
                    // With totalSize 2048 and currlen 1024, this sends 0 + 102400 / 2048 = 50.
                    resultData.putInt("progress", baseProgress + currlen * 100 / totalSize);
                    receiver.send(UPDATE_PROGRESS, resultData);
                }
            }
            os.flush();
            is.close();
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onHandleIntent(Intent intent) {
        String dictDirectUrl = intent.getStringExtra(KEY_DICT_DOWNLOAD_URL);
        ResultReceiver downloadProgressReceiver = intent.getParcelableExtra(KEY_PROGRESS_RECEIVER);
        AndroidHttpClient httpclient = AndroidHttpClient.newInstance("dict-YNoteBundleUpdateDownloadService");
        // Follows HTTP redirects, so a redirecting download URL still reaches the file.
        httpclient.getParams().setBooleanParameter("http.protocol.handle-redirects",true);
        
        File folder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        long timestamp = System.currentTimeMillis();
        // The millisecond timestamp gives each run its own file name, e.g.
        // youdaodict_update_1234.apk.
        File dest = new File(folder, "youdaodict_update_" + timestamp + ".apk");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dest);
            // A missing or blank URL skips the download but still falls through to the success
            // report, leaving an empty file.
            if (dictDirectUrl != null && dictDirectUrl.trim().length() > 0){
                if (downloadProgressReceiver != null){
                    Bundle resultData = new Bundle();
                    // The path is sent before any bytes arrive, so the receiver knows where the
                    // file will be even if the download later fails.
                    resultData.putCharSequence("filePath", dest.getAbsolutePath());
                    downloadProgressReceiver.send(DICT_UPDATE_FILE_PATH, resultData);
                }
                downloadOneFile(httpclient, dictDirectUrl, fos, 0, downloadProgressReceiver);
            }
            
            httpclient.getConnectionManager().shutdown();
            if (downloadProgressReceiver != null){
                Bundle resultData = new Bundle();
                downloadProgressReceiver.send(DOWNLOAD_SERVICE_SUCCESS, resultData);
            }
        } catch (IOException e) {
            // Any IOException, including failing to create the file, lands here. It shows a toast
            // and skips the success code.
            Toast.makeText(this, R.string.also_download_ynote_failed, Toast.LENGTH_SHORT).show();
        } finally{
            // close streams
            if (fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            
            // Runs on every path, so the client is always released even after an exception.
            httpclient.getConnectionManager().shutdown();
            httpclient.close();
            // send progress 100%
            if (downloadProgressReceiver != null){
                Bundle resultData = new Bundle();
                resultData.putInt("progress", 100);
                downloadProgressReceiver.send(UPDATE_PROGRESS, resultData);
            }
        }
    }
}
