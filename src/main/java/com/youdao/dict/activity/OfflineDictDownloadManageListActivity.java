/*
 * Lists the offline dictionaries the server offers and lets the user download, pause, resume and
 * delete each one. On resume the list is fetched over HTTP and parsed from XML into the static
 * xmlItems. Each entry is merged with its row in the local offline-dict database, then mirrored
 * into the parallel items array that the list adapter draws. A row click sets curPos and
 * currentItem, which the toolbar buttons and the download dialog use to hand that entry to the
 * shared DownloadManager. The manager reports back through EventHandler, whose callbacks update
 * both arrays at the same position and refresh the adapter.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.activitywithstack.ListActivityWithStack;
import com.youdao.dict.common.utils.HttpClientUtils.HttpApnSetting;
import com.youdao.dict.common.utils.UserTask;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.offlinedict.DictOfflineDictProvider;
import com.youdao.dict.offlinedict.DownloadManager;
import com.youdao.dict.offlinedict.OfflineDict;
import com.youdao.dict.offlinedict.OfflineDictManager;
import com.youdao.dict.parser.OnlineDictXmlHandler;
import com.youdao.dict.parser.OnlineDictXmlHandler.YDOnlineDictEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class OfflineDictDownloadManageListActivity extends
        ListActivityWithStack {

    /**
     * Message codes that GetDictListTask posts to handler: the success code leads to initItems and
     * the failure code to notifyGetlistError.
     */
    private static final int GET_LIST_SUCCESS_TOKEN = 10;
    private static final int GET_LIST_FAILED_TOKEN = 11;
    /**
     * Managed dialog ids passed to showDialog and built in onCreateDialog; an id with no case
     * there falls through to the superclass.
     */
    private static final int DLG_BEGIN_DOWNLOAD = 0;
    private static final int DLG_FINISH_DOWNLOAD = 1;
    private static final int DLG_WAITING = 2;
    private static final int DLG_WAITING_DELETE = 3;
    private static final int DLG_THERE_IS_WORK = 4;
    private static final int DLG_EXIT_TIP = 5;
    private static final int DLG_MD5_CHECK_FAILED = 6;
    /**
     * Used as both the connection timeout and the socket read timeout, so the list request waits
     * up to 30 seconds to connect and up to 30 seconds between reads.
     */
    public static final int TIME_OUT = 30 * 1000; // ms
    /**
     * Set by the first onDestroy call so the pop and super call in it run only once.
     */
    private boolean isFinish = false;
    /**
     * Selects whether showWait and hideWait use the pause or the delete waiting dialog.
     */
    private static final int DLG_MODE_PAUSE = 0;
    private static final int DLG_MODE_DELETE = 1;
    private GetDictListTask getlistTask;
    /**
     * Row models for the adapter, parallel to xmlItems index for index; initItems rebuilds the
     * array, and the click handlers and EventHandler change its entries in place.
     */
    private DownloadItem[] items = null;
    /**
     * Static, so the parsed list outlives this activity instance and onResume reuses it instead of
     * fetching again while it is non-empty.
     */
    private static ArrayList<YDOnlineDictEntity> xmlItems;
    private BigDictDownloadListAdaptor adaptor = null;

    private DownloadManager control = null;
    private EventHandler callback = null;
    private Handler handler;
    private TwoButtonController btnControl = null;
    /**
     * Set together with curPos on each row click; curPos stays -1 until the first click, and the
     * toolbar and download dialog act on these two.
     */
    private YDOnlineDictEntity currentItem = null;
    private int curPos = -1;
    private int dlgMode = DLG_MODE_PAUSE;
    /**
     * Side output of queryDictStatusInDatabase: the byte length of a partial temp file, otherwise
     * 0; callers read it right after each call.
     */
    private int downloadPosition = -1;
    /**
     * Applied to the list request's HttpClient before that request executes.
     */
    private HttpApnSetting apnSetting;
    /**
     * Returns false if the offline-dict directory check throws or the downloadTemp directory is
     * missing and cannot be created; true if the directory already exists or mkdirs succeeds.
     */
    private boolean checkDir() {
        try {
            DictApplication.checkOfflineDictDownDir();
        } catch (Exception e) {
            return false;
        }

        // Partial downloads live here as ".temp" files, which the partial branch of
        // queryDictStatusInDatabase looks for.
        File file = new File(DictSetting.ROOT_DIR + "downloadTemp");
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }


    /**
     * Posts to the dictionary list URL with the app's common URL info appended, parses the XML
     * reply into xmlItems with OnlineDictXmlHandler, then overlays each entry's local download
     * state. Returns true only when the status is 200, parsing completes and the handler produced
     * a list. Any protocol, IO, SAX or parser setup failure is logged and gives false.
     */
    private boolean getDictListFromServer() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
        HttpConnectionParams.setSoTimeout(params, TIME_OUT);
        HttpClient client = new DefaultHttpClient(params);
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(DictSetting.ONLINE_DICT_LIST_URL);
        strBuilder.append(DictApplication.getInstance().getCommonUrlInfo());
        HttpPost post = new HttpPost(strBuilder.toString());
        apnSetting.setApn(client);
        OnlineDictXmlHandler handler = new OnlineDictXmlHandler();
        try {
            HttpResponse response = client.execute(post);
            // Any status other than 200 returns false without reading the body.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream is = response.getEntity().getContent();
                SAXParserFactory factory = null;
                factory = SAXParserFactory.newInstance();
                SAXParser parser = null;
                parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                // external entities are never resolved
                reader.setEntityResolver(new EntityResolver() {
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                reader.setContentHandler(handler);
                reader.parse(new InputSource(is));
                // Stored in the static field before the null check, so a failed parse leaves
                // xmlItems null and onResume will fetch again next time.
                xmlItems = handler.items;
                if (xmlItems == null) {
                    return false;
                }
                for (int i = 0; i < xmlItems.size(); i++) {
                    YDOnlineDictEntity dict = xmlItems.get(i);
                    // This call also sets this.downloadPosition, so the next lines must read it
                    // before another query overwrites it.
                    int query_status = queryDictStatusInDatabase(dict.id);
                    // -1 means no usable local record, and the entity keeps the values parsed from
                    // the server.
                    if (query_status != -1) {
                        dict.down_status = query_status;
                        dict.down_position = this.downloadPosition;
                    }
                }
            } else {
                return false;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (SAXException e) {
            e.printStackTrace();
            return false;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Dismisses whichever waiting dialog dlgMode selects; dismissDialog throws
     * IllegalArgumentException for an id that was never shown, so that case is only logged.
     */
    private void hideWait() {
        try {
            if (dlgMode == DLG_MODE_PAUSE) {
                dismissDialog(DLG_WAITING);
            } else {
                dismissDialog(DLG_WAITING_DELETE);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the hidden two-button toolbar. Both listeners act on curPos and currentItem, which
     * onListItemClick sets before it makes the toolbar visible, and each listener hides the
     * toolbar first.
     */
    private void initControls() {
        btnControl = new TwoButtonController(findViewById(R.id.download_manager_tool_bar),(Button) findViewById(R.id.btn_pause), (Button) findViewById(R.id.down_btn_delete));
        btnControl.setVisibility(View.GONE);
        btnControl.setLBtnListener(new OnClickListener() {
            public void onClick(View arg0) {
                btnControl.setVisibility(View.GONE);
                if (currentItem.isStart) { // 点击了暂停按钮，向暂停下载
                    control.asyncPauseDict(curPos, xmlItems.get(curPos),callback);
                    currentItem.isStart = false;
                    // PAUSING is an interim state drawn with a spinner until the downloadPaused
                    // callback moves the row to PAUSE.
                    items[curPos].status = DownloadItem.STATUS_PAUSING;
                    adaptor.notifyDataSetChanged();
                } else {
                    // 点击了下载按钮，开始下载
                    control.asyncDownloadDict(curPos, xmlItems.get(curPos),callback);
                    currentItem.isStart = true;
                    // Marks the row as downloading right away, before any progress callback
                    // arrives.
                    startDownload();
                }
            }
        });
        btnControl.setRBtnListener(new OnClickListener() {
            public void onClick(View arg0) {
                btnControl.setVisibility(View.GONE);
                // The row stays in DELETING until the downloadTaskDeleted callback resets it to
                // NONE.
                control.asyncDeleleDownloadTask(curPos, xmlItems.get(curPos),callback);
                currentItem.isStart = false;
                items[curPos].status = DownloadItem.STATUS_DELETING;
                adaptor.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the adapter, download manager link, callback and message handler. The list itself is
     * fetched or rebuilt in onResume, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        apnSetting = new HttpApnSetting(DictApplication.getInstance().getApplicationContext());
        setContentView(R.layout.download_manager);
        // Without the directories the exit dialog is shown, and its confirm button finishes the
        // activity.
        if (!checkDir()) {
            showDialog(DLG_EXIT_TIP);
        }
        adaptor = new BigDictDownloadListAdaptor(this);
        setListAdapter(adaptor);
        control = DownloadManager.getInstance();
        callback = new EventHandler();
        super.onCreate(savedInstanceState);
        initControls();
        setProgressBarIndeterminateVisibility(true);
        // Created on the main thread, so handleMessage runs there and initItems can touch views.
        // It must exist before onResume starts GetDictListTask, which posts to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == GET_LIST_SUCCESS_TOKEN) {
                    initItems();
                } else if (msg.what == GET_LIST_FAILED_TOKEN) {
                    notifyGetlistError();
                }
                super.handleMessage(msg);
            }
        };
        // Paired with popActivity in onDestroy.
        DictApplication.getInstance().pushActivity(this);
    }

    /**
     * Two non-cancelable waiting spinners, plus alerts for leaving while downloads run, for
     * missing storage and for a failed check after download.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DLG_WAITING:
                ProgressDialog dlg = new ProgressDialog(this);
                dlg.setMessage(Util.getString(R.string.offline_dict_waiting_pause_complete));
                dlg.setIndeterminate(true);
                // Non-cancelable, so the back key cannot close it; only hideWait does.
                dlg.setCancelable(false);
                return dlg;

            case DLG_WAITING_DELETE:
                ProgressDialog dlg1 = new ProgressDialog(this);
                dlg1.setMessage(Util
                        .getString(R.string.offline_dict_waiting_delete_task_complete));
                dlg1.setIndeterminate(true);
                dlg1.setCancelable(false);
                return dlg1;

            case DLG_THERE_IS_WORK:
                // Confirm finishes the activity even though downloads are running; cancel just
                // closes the dialog.
                return new AlertDialog.Builder(this)
                        .setIcon(null)
                        .setTitle(R.string.there_is_work_title)
                        .setMessage(R.string.there_is_work_content)
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        finish();
                                    }
                                }).setNegativeButton(R.string.cancel, null)
                        .create();
            case DLG_EXIT_TIP:
                return new AlertDialog.Builder(this)
                        .setIcon(null)
                        .setTitle(R.string.no_sd_card_title)
                        .setMessage(R.string.no_sd_card_content)
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        finish();
                                    }
                                }).create();
            case DLG_MD5_CHECK_FAILED:
                return new AlertDialog.Builder(this)
                        .setIcon(null)
                        .setTitle(R.string.md5_check_failed_title)
                        .setMessage(R.string.md5_check_failed_content)
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        // Redraws the list after downloadFinish has already reset
                                        // the failed row to NONE.
                                        adaptor.notifyDataSetChanged();
                                    }
                                }).create();

        }

        return super.onCreateDialog(id);
    }

    /**
     * The isFinish guard keeps popActivity and super.onDestroy from running twice.
     */
    @Override
    protected void onDestroy() {

        if (!isFinish) {
            isFinish = true;
            DictApplication.getInstance().popActivity(this);
            super.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) goes to onBackPressed and is consumed;
        // held-key repeats fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        // A visible toolbar is hidden first, so the back key closes it instead of leaving.
        if (btnControl.getVisibility() == View.VISIBLE) {
            btnControl.setVisibility(View.GONE);
        } else {
            boolean working = false;
            if (items != null) {
                // Indexing xmlItems by the length of items depends on initItems building items
                // from xmlItems at the same size.
                for (int i = 0; i < items.length; i++) {
                    if (xmlItems.get(i).isStart) {
                        working = true;
                        break;
                    }
                }
            }

            // If any entry has isStart set, the user is asked to confirm leaving; otherwise the
            // activity finishes at once.
            if (working) {
                showDialog(DLG_THERE_IS_WORK);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        currentItem = xmlItems.get(position);
        curPos = position;
        // While a pause or delete is pending, the row offers no actions.
        if (items[curPos].status == DownloadItem.STATUS_PAUSING
                || items[curPos].status == DownloadItem.STATUS_DELETING) {
            btnControl.setVisibility(View.GONE);
        } else if (currentItem.isStart && currentItem.down_status != 2) { // 下载中的项被点击了
            btnControl.setBtnTitle(TwoButtonController.L_BTN, Util.getString(R.string.down_btn_pause));
            btnControl.setVisibility(View.VISIBLE);
        } else if (!currentItem.isStart && currentItem.down_status == 1) { // 暂停中的项被点击了
            btnControl.setBtnTitle(TwoButtonController.L_BTN,Util.getString(R.string.down_btn_continue));
            btnControl.setVisibility(View.VISIBLE);
        } else if (currentItem.down_status == 0) {
            showDownloadDialog();
        } else if (currentItem.down_status == 2) {
            btnControl.setVisibility(View.GONE);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onPause() {
        // Paired with activityJoin(callback) at the end of initItems.
        control.activityLeave(null);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onResume() {
        // With no cached list the server is queried in the background task; the spinner was turned
        // on in onCreate.
        if (xmlItems == null || xmlItems.size() == 0) { // 向服务器请求列表
            getlistTask = new GetDictListTask();
            getlistTask.execute(new Object[]{null});
        } else {
            setProgressBarIndeterminateVisibility(true);
            // With a cached list, each entry's state is reloaded from the database. Entries with
            // no usable record are reset to not downloaded at offset 0.
            for (int i = 0; i < xmlItems.size(); i++) {
                YDOnlineDictEntity dict = xmlItems.get(i);
                int query_status = queryDictStatusInDatabase(dict.id);
                if (query_status != -1) {
                    dict.down_status = query_status;
                    dict.down_position = this.downloadPosition;
                } else {
                    dict.down_status = 0;
                    dict.down_position = 0;
                }
                // Cleared for every entry; initItems sets it again for positions the manager still
                // reports as downloading.
                dict.isStart = false;
            }
            initItems();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static void startActivity(Context ctx) {
        ctx.startActivity(new Intent(ctx, OfflineDictDownloadManageListActivity.class));
    }

    /**
     * Returns early while no row has been clicked (curPos -1). Otherwise it marks the current row
     * as downloading and redraws the list.
     */
    private void startDownload() {
        if (curPos == -1 || curPos > items.length)
            return;
        items[curPos].status = DownloadItem.STATUS_DOWN_LOADING;
        adaptor.notifyDataSetChanged();
        currentItem.isStart = true;
    }

    /**
     * Receives DownloadManager events by list position. Each method updates items and xmlItems at
     * that position together and then refreshes the adapter.
     */
    public class EventHandler implements DownloadManager.DownloadEventHandler {

        /**
         * Only event type 1 is handled; count is used directly as the row's percentage, and
         * down_status becomes 1, the same as a partial record in the database.
         */
        public void progressIncrease(int DLG_TYPE_BEGIN, int position, int count) {
            switch (DLG_TYPE_BEGIN) {
                case 1:
                    items[position].status = DownloadItem.STATUS_DOWN_LOADING;
                    items[position].downProgress = count;
                    xmlItems.get(position).isStart = true;
                    xmlItems.get(position).down_status = 1;
                    adaptor.notifyDataSetChanged();
                    break;
            }
        }

        /**
         * Records the byte offset reached so the row shows as paused and a later resume can
         * continue from it.
         */
        public void downloadPaused(int DLG_TYPE_BEGIN, int position,int down_position) {
            items[position].status = DownloadItem.STATUS_PAUSE;
            xmlItems.get(position).down_position = down_position;
            xmlItems.get(position).down_status = 1;
            xmlItems.get(position).isStart = false;
            adaptor.notifyDataSetChanged();
        }

        /**
         * Resets the row to the never-downloaded state: progress 0, offset 0, down_status 0.
         */
        public void downloadTaskDeleted(int DLG_TYPE_BEGIN, int position) {
            items[position].downProgress = 0;
            items[position].status = DownloadItem.STATUS_NONE;
            xmlItems.get(position).down_position = 0;
            xmlItems.get(position).down_status = 0;
            xmlItems.get(position).isStart = false;
            adaptor.notifyDataSetChanged();
        }

        /**
         * Shows the same exit dialog onCreate uses when the directories cannot be prepared.
         */
        public void quit() {
            showDialog(DLG_EXIT_TIP);
        }

        /**
         * On success it marks the row complete, loads the new dictionary and shows the completion
         * dialog. On failure it resets the row to NONE and shows the check-failed alert. Either
         * way the toolbar is hidden.
         */
        public void downloadFinish(int DLG_TYPE_BEGIN, int position,boolean OK) {
            if (OK) {
                items[position].status = DownloadItem.STATUS_COMPLETE;
                items[position].downProgress = 100;
                xmlItems.get(position).down_status = 2;
                xmlItems.get(position).isStart = false;
                adaptor.notifyDataSetChanged();
                // The finished file is loaded from the offlinedict folder under ROOT_DIR, using
                // the entity's file name.
                OfflineDictManager.getInstance().asyncLoadOneDict(DictSetting.ROOT_DIR
                                + "offlinedict/" + xmlItems.get(position).file, null);
                showDownloadCompleteDialog(xmlItems.get(position));
            } else {
                items[position].status = DownloadItem.STATUS_NONE;
                items[position].downProgress = 0;
                xmlItems.get(position).down_status = 0;
                xmlItems.get(position).isStart = false;
                adaptor.notifyDataSetChanged();
                showDialog(DLG_MD5_CHECK_FAILED);
            }
            btnControl.setVisibility(View.GONE);
        }

    }

    /**
     * View holder stored as each row view's tag, so bindView can reach the row's widgets without
     * looking them up again.
     */
    public static class DownloadListViewItem {
        public TextView txtDictName = null;
        public TextView txtDictDetial = null;
        public TextView txtDictSize = null;
        public ImageView imgDownStatus = null;
        public TextView txtDownProgress = null;
        public ProgressBar porDownProgress = null;
        public View progressBar = null;
        public View pauseProgressBar = null;
    }

    /**
     * Display model for one row. status holds one of the STATUS constants, and dictDetial and
     * dictSize are prepared text.
     */
    public static class DownloadItem {
        public static final int STATUS_NONE = 0;
        public static final int STATUS_DOWN_LOADING = 1; // 下载中
        public static final int STATUS_PAUSE = 2; // 暂停
        public static final int STATUS_COMPLETE = 3; // 下载完毕
        public static final int STATUS_PAUSING = 4;
        public static final int STATUS_DELETING = 5;

        public String dictName;
        public int status;
        public String dictDetial;
        public String dictSize;
        public int downProgress; // 百分比

        public String toString() {
            StringBuilder bld = new StringBuilder();
            bld.append("dictName = ");
            bld.append(dictName);
            bld.append(" status = ");
            bld.append(status);
            bld.append(" dictDetial = ");
            bld.append(dictDetial);
            bld.append(" dictSize = ");
            bld.append(dictSize);
            bld.append(" downProgress = ");
            bld.append(downProgress);
            return bld.toString();
        }
    }

    /**
     * Adapter over the items array; it shows no rows while items is null, that is, before the
     * first initItems.
     */
    private class BigDictDownloadListAdaptor extends BaseAdapter {

        private Context mainContext;

        public BigDictDownloadListAdaptor(Context context) {
            mainContext = context;
        }

        public int getCount() {
            if (items == null)
                return 0;
            return items.length;
        }

        public Object getItem(int position) {
            return items[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled view is reused only when it carries a holder tag; any other view is
            // inflated fresh.
            if (convertView != null && convertView.getTag() != null) {
                view = convertView;
            } else {
                view = newView(mainContext, parent);
            }
            bindView(view, position);
            return view;
        }

        /**
         * Chooses which status icon, progress bar and spinner are visible from the row's status.
         * NONE hides them, DOWN_LOADING and PAUSE show the percentage, COMPLETE shows the done
         * icon, and PAUSING or DELETING show a spinner with a waiting message.
         */
        private void bindView(View view, int position) {
            DownloadListViewItem listItem = (DownloadListViewItem) view.getTag();
            DownloadItem item = items[position];
            if (item.status == DownloadItem.STATUS_NONE) {
                listItem.progressBar.setVisibility(View.GONE);
                listItem.imgDownStatus.setVisibility(View.GONE);
                listItem.pauseProgressBar.setVisibility(View.GONE);
            } else if (item.status == DownloadItem.STATUS_DOWN_LOADING) {
                listItem.imgDownStatus.setImageResource(R.drawable.status_downloading);
                listItem.imgDownStatus.setVisibility(View.VISIBLE);
                listItem.progressBar.setVisibility(View.VISIBLE);
                listItem.txtDownProgress.setVisibility(View.VISIBLE);
                listItem.txtDownProgress.setText(item.downProgress + "%");
                listItem.porDownProgress.setProgress(item.downProgress);
                listItem.pauseProgressBar.setVisibility(View.GONE);
            } else if (item.status == DownloadItem.STATUS_COMPLETE) {
                listItem.progressBar.setVisibility(View.GONE);
                listItem.txtDownProgress.setVisibility(View.GONE);
                listItem.imgDownStatus.setImageResource(R.drawable.status_done);
                listItem.imgDownStatus.setVisibility(View.VISIBLE);
                listItem.pauseProgressBar.setVisibility(View.GONE);
            } else if (item.status == DownloadItem.STATUS_PAUSE) {
                listItem.imgDownStatus.setImageResource(R.drawable.status_pause);
                listItem.imgDownStatus.setVisibility(View.VISIBLE);
                listItem.progressBar.setVisibility(View.VISIBLE);
                listItem.txtDownProgress.setVisibility(View.VISIBLE);
                listItem.txtDownProgress.setText(item.downProgress + "%");
                listItem.porDownProgress.setProgress(item.downProgress);
                listItem.pauseProgressBar.setVisibility(View.GONE);
            } else if (item.status == DownloadItem.STATUS_PAUSING) {
                listItem.imgDownStatus.setVisibility(View.GONE);
                listItem.pauseProgressBar.setVisibility(View.VISIBLE);
                TextView txt = (TextView) listItem.pauseProgressBar
                        .findViewById(R.id.empty_text);
                txt.setText(R.string.offline_dict_waiting_pause_complete);
            } else if (item.status == DownloadItem.STATUS_DELETING) {
                listItem.imgDownStatus.setVisibility(View.GONE);
                listItem.pauseProgressBar.setVisibility(View.VISIBLE);
                TextView txt = (TextView) listItem.pauseProgressBar
                        .findViewById(R.id.empty_text);
                txt.setText(R.string.offline_dict_waiting_delete_task_complete);
            }
            listItem.txtDictDetial.setText(item.dictDetial);
            listItem.txtDictName.setText(item.dictName);
            listItem.txtDictSize.setText(item.dictSize);
        }

        /**
         * Inflates a row without attaching it to the parent and stores the looked-up widgets as
         * its tag.
         */
        private View newView(Context context, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.down_manager_list_item,parent, false);
            DownloadListViewItem listItem = new DownloadListViewItem();
            listItem.txtDictName = (TextView) view.findViewById(R.id.dict_name);
            listItem.txtDictDetial = (TextView) view.findViewById(R.id.dict_detial);
            listItem.txtDictSize = (TextView) view.findViewById(R.id.dict_size);
            listItem.imgDownStatus = (ImageView) view.findViewById(R.id.dict_down_status);
            listItem.txtDownProgress = (TextView) view.findViewById(R.id.down_progress);
            listItem.porDownProgress = (ProgressBar) view.findViewById(R.id.down_progress_bar);
            listItem.progressBar = (View) view.findViewById(R.id.progress);
            listItem.pauseProgressBar = (View) view.findViewById(R.id.pause_progress_bar);
            view.setTag(listItem);
            return view;
        }


    }

    /**
     * Rebuilds items from xmlItems. down_status 2 gives COMPLETE, 1 gives DOWN_LOADING if the
     * manager still reports that position as downloading and PAUSE otherwise, and any other value
     * gives NONE. It then redraws, hides the spinner and joins the manager with the callback.
     */
    private void initItems() {
        if (items != null) {
            items = null;
        }
        int size = xmlItems.size();
        items = new DownloadItem[size];
        for (int i = 0; i < size; i++) {
            DownloadItem item = new DownloadItem();
            YDOnlineDictEntity xmlItem = xmlItems.get(i);
            item.dictDetial = Util.getString(R.string.dict_word_num) + xmlItem.num;
            item.dictName = xmlItem.name;
            // The cast binds to size before the integer division, so a size of 3,000,000 shows as
            // 2929K, with the fraction dropped.
            item.dictSize = (int) xmlItem.size / 1024 + "K";
            if (xmlItem.down_status == 2) {
                item.status = DownloadItem.STATUS_COMPLETE;
            } else if (xmlItem.down_status == 1) {
                if (!control.isDownloading(i)) {
                    item.status = DownloadItem.STATUS_PAUSE;
                } else {
                    item.status = DownloadItem.STATUS_DOWN_LOADING;
                    xmlItems.get(i).isStart = true;
                }
                // Rounds to the nearest percent: an offset of 1,000,000 in a 3,000,000 size gives
                // 33.33 plus 0.5, which truncates to 33.
                item.downProgress = (int) (0.5 + 100 * ((float) xmlItem.down_position / (float) xmlItem.size));
            } else {
                item.status = DownloadItem.STATUS_NONE;
            }
            items[i] = item;
        }
        adaptor.notifyDataSetChanged();
        setProgressBarIndeterminateVisibility(false);
        // Registered only after items exists, so callbacks index a filled array.
        control.activityJoin(callback);
    }

    /**
     * Hides both spinners, puts the error message in the empty-list view and repeats it in a
     * toast.
     */
    private void notifyGetlistError() {
        setProgressBarIndeterminateVisibility(false);
        TextView empty = (TextView) findViewById(R.id.empty_text);
        ProgressBar proBar = (ProgressBar) findViewById(R.id.empty_progress_bar);
        proBar.setVisibility(View.GONE);
        empty.setText(R.string.get_offline_dict_error);
        Toast.makeText(OfflineDictDownloadManageListActivity.this,
                R.string.get_offline_dict_error, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Runs the list fetch through UserTask and reports the outcome only by posting a message code
     * to handler.
     */
    private class GetDictListTask extends UserTask<Object, Integer, Object> {

        @Override
        public Object doInBackground(Object... params) {
            if (getDictListFromServer()) {
                handler.sendEmptyMessage(GET_LIST_SUCCESS_TOKEN);
            } else {
                handler.sendEmptyMessage(GET_LIST_FAILED_TOKEN);
            }
            return null;
        }

    }

    // Columns read: 1 = dict id, 2 = name, 7 = path, 9 = download status (1 = unfinished, 2 = complete)
    private int queryDictStatusInDatabase(int id) {
        // Looks up the local record for a dictionary id and returns its download status, or -1
        // when there is no row or its file is gone. The reset here means downloadPosition ends at
        // 0 unless a partial temp file is found.
        downloadPosition = 0;
        Cursor c = DictOfflineDictProvider.getInstance().query(
                OfflineDict.Dict.CONTENT_URI, null, "id=?",
                new String[]{String.valueOf(id)}, null);
        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
                return -1;
            }
            c.moveToFirst();
            if (c.getInt(OfflineDict.Dict.DICT_DOWNLOAD_STATUS_COLUMN)
                    == OfflineDict.Dict.DICT_STATUS_FINISH) {
                // A finished record whose file no longer exists is deleted asynchronously and
                // reported as -1, so the entry shows as not downloaded.
                File file = new File(c.getString(OfflineDict.Dict.DICT_PATH_COLUMN));
                if (!file.exists()) {
                    String name = c.getString(OfflineDict.Dict.DICT_NAME_COLUMN);
                    int dbID = c.getInt(OfflineDict.Dict.DICT_ID_COLUMN);
                    OfflineDictManager.getInstance().asyncDeleteOneDict(name, dbID, null);
                    c.close();
                    return -1;
                }
            } else if (c.getInt(OfflineDict.Dict.DICT_DOWNLOAD_STATUS_COLUMN)
                    == OfflineDict.Dict.DICT_STATUS_PARTIAL) {
                // The temp file path comes from the stored path by replacing "offlinedict" with
                // "downloadTemp/" and appending ".temp".
                String path = c.getString(OfflineDict.Dict.DICT_PATH_COLUMN);
                path = path.replace("offlinedict", "downloadTemp/");
                path = path + ".temp";
                File file = new File(path);
                if (!file.exists()) {
                    String name = c.getString(OfflineDict.Dict.DICT_NAME_COLUMN);
                    int dbID = c.getInt(OfflineDict.Dict.DICT_ID_COLUMN);
                    OfflineDictManager.getInstance().asyncDeleteOneDict(name, dbID, null);
                    c.close();
                    downloadPosition = 0;
                    return -1;
                }
                // The temp file's length in bytes becomes the offset that the callers copy into
                // down_position.
                downloadPosition = (int) file.length();
            }
            int result = c.getInt(OfflineDict.Dict.DICT_DOWNLOAD_STATUS_COLUMN);
            c.close();
            return result;
        } else {
            if (c != null) {
                c.close();
            }
            return -1;
        }
    }

    /**
     * Shows the waiting dialog that matches dlgMode; hideWait dismisses the same one.
     */
    private void showWait() {
        if (dlgMode == DLG_MODE_PAUSE) {
            showDialog(DLG_WAITING);
        } else {
            showDialog(DLG_WAITING_DELETE);
        }

    }

    /**
     * Wraps a toolbar view and its two buttons so callers can relabel them, set their listeners
     * and show or hide the toolbar as one unit.
     */
    public static class TwoButtonController {
        public static final int L_BTN = 0;
        public static final int R_BTN = 1;

        private View controller;
        private Button lBtn, rBtn;

        public TwoButtonController(View control, Button lbtn, Button rbtn) {
            controller = control;
            lBtn = lbtn;
            rBtn = rbtn;
        }

        public int getVisibility() {
            return controller.getVisibility();
        }

        /**
         * L_BTN and R_BTN select the button; any other value changes nothing.
         */
        public void setBtnTitle(int whichButton, CharSequence title) {
            switch (whichButton) {
                case L_BTN:
                    lBtn.setText(title);
                    break;
                case R_BTN:
                    rBtn.setText(title);
                    break;
            }
        }

        public void setLBtnListener(OnClickListener listener) {
            lBtn.setOnClickListener(listener);
        }

        public void setRBtnListener(OnClickListener listener) {
            rBtn.setOnClickListener(listener);
        }

        public void setVisibility(int visibility) {
            controller.setVisibility(visibility);
        }
    }

    /**
     * Builds a new confirm dialog each time, with the current entry's name in the message, rather
     * than a managed one through showDialog.
     */
    private void showDownloadDialog() {
        Builder builder = new AlertDialog.Builder(this).setIcon(null).setTitle(R.string.down_load_dlg_title);
        builder.setMessage(String.format(Util.getString(R.string.confirm_down_load),xmlItems.get(curPos).name))
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Checks curPos again when the button is pressed, so an index
                                // outside xmlItems only closes the dialog.
                                if (curPos < 0 || curPos > xmlItems.size() - 1) {
                                    dialog.dismiss();
                                    return;
                                }
                                control.asyncDownloadDict(curPos, xmlItems.get(curPos),callback);
                                startDownload();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create().show();

    }

    /**
     * Formats the completion message with the dictionary name and redraws the list when it is
     * confirmed.
     */
    private void showDownloadCompleteDialog(YDOnlineDictEntity entity) {
        String name = entity.name;
        int resId = R.string.down_load_finish_dlg_content;
        // Entries with id 13 or 14 get a different message resource.
        if (entity.id == 13 || entity.id == 14) {
            resId = R.string.down_load_finish_dlg_deluxe_dict;
        }

        Builder builder = new AlertDialog.Builder(this).setIcon(null).setTitle(R.string.down_load_finish_dlg_title);
        builder.setMessage(String.format(Util.getString(resId), name)).setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        adaptor.notifyDataSetChanged();
                    }
                }).create().show();
    }
}
