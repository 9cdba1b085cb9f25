/*
 * Runs offline-dictionary downloads off the UI thread and routes their results back to whichever
 * screen is listening. The public async calls wrap a request in a DownloadMessage and queue it to
 * DictDownloadServer, a looper thread that starts, pauses or deletes one DownloadOfflineDictThread
 * per index in workThreadPool. Each worker is given mainHandler, which turns result messages into
 * DownloadEventHandler callbacks on the thread that built the manager. activityJoin and
 * activityLeave switch the shared callback and isActivityAlive on the server thread; while no
 * screen is alive, every result except progress is held in uiMsgCache and replayed on the next
 * join. An SD-card broadcast receiver pauses everything, and destory tears the whole structure
 * down.
 */
package com.youdao.dict.offlinedict;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.offlinedict.OfflineDict.Dict;
import com.youdao.dict.parser.OnlineDictXmlHandler.YDOnlineDictEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 下载管理器，管理所有的下载任务
 */
public class DownloadManager {

    /**
     * Result codes are read by mainHandler's switch, and request codes by the server thread's
     * switch; PAUSE and DELETE values are used on both queues.
     */
    public final static int PROGRESS_INC_TOKEN = 1;
    public final static int DOWNLOAD_FINISH_TOKEN = 2;
    public final static int PAUSE_DOWNLOAD_TOKEN = 3;
    public final static int DELETE_TASK_TOKEN = 4;
    /**
     * START_DOWNLOAD_TOKEN and STATUS_CHANGE_TOKEN share the value 0, so a switch on what cannot
     * tell them apart; only the server thread has a case for 0.
     */
    public final static int START_DOWNLOAD_TOKEN = 0;
    public final static int STATUS_CHANGE_TOKEN = 0;
    public static final int ACTIVITY_JOIN = 5;
    public static final int ACTIVITY_QUIT = 6;
    public static final int NET_WORK_ERROR_TOKEN = 7;
    public static final int READ_FILE_PERMISSION_DENY_TOKEN = 8;
    /**
     * Partial downloads are kept here as item.file plus ".temp", the same name deleteTask removes.
     */
    public static final String DOWN_LOAD_PATH = DictSetting.ROOT_DIR + "downloadTemp/";// 下载临时存放路径
    private static DownloadManager instance = null;
    public final static String TAG = "DownloadManager";
    private BroadcastReceiver mSDCardStateChangeListener;
    /**
     * Written on the server thread by ACTIVITY_JOIN and ACTIVITY_QUIT and read by mainHandler;
     * false until the first join is handled, so early non-progress results are cached.
     */
    private boolean isActivityAlive = false;
    private Handler mainHandler;
    private DictDownloadServer serverThread;
    /**
     * The listener most recently passed to activityJoin or activityLeave, set on the server
     * thread; pauseAllDownload calls quit on it even after a leave.
     */
    private DownloadEventHandler callback;
    // 保存下载线程池
    private HashMap<Integer, DownloadOfflineDictThread> workThreadPool = null;
    /**
     * Results that arrived while no listener was alive, in arrival order; only activityJoin drains
     * it.
     */
    private List<DownloadRetMessage> uiMsgCache = new ArrayList<DownloadRetMessage>();

    /**
     * Implemented by the screen; every call comes through mainHandler or activityJoin's replay,
     * with what set to the matching token.
     */
    public interface DownloadEventHandler {
        public void progressIncrease(int what, int index, int position);

        public void downloadFinish(int what, int index, boolean isSuccess);

        public void downloadTaskDeleted(int what, int index);

        public void downloadPaused(int what, int index, int position);

        public void quit();
    }

    // download消息基础类
    public static class DownloadMessage {
        private DownloadEventHandler handler;
        private YDOnlineDictEntity item;
        private int index;

        public DownloadMessage(int index, YDOnlineDictEntity item,
                DownloadEventHandler handler) {
            this.index = index;
            this.handler = handler;
            this.item = item;
        }

        public DownloadEventHandler getCallBack() {
            return handler;
        }

        public YDOnlineDictEntity getDownDetialItem() {
            return item;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public String toString() {
            return "index = " + index + "\n" + "item = " + item;
        }
    }

    /**
     * Result posted to mainHandler; position carries the progress or pause position, and isSuccess
     * starts true and is read only for DOWNLOAD_FINISH_TOKEN.
     */
    public static class DownloadRetMessage {
        private DownloadEventHandler handler;
        private int index;
        private int position;
        private int what;
        private boolean isSuccess = true;

        public DownloadRetMessage(int index, int position,
                DownloadEventHandler handler, int what) {
            this.index = index;
            this.position = position;
            this.handler = handler;
            this.what = what;
        }

        public DownloadEventHandler getCallBack() {
            return handler;
        }

        public int getIndex() {
            return index;
        }

        public int getPosition() {
            return position;
        }

        public int getWhat() {
            return what;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    /**
     * Looper thread that handles start, pause, delete and join or leave requests one at a time, in
     * the order they were sent.
     */
    private class DictDownloadServer extends Thread {
        private Handler handler = null;
        private ArrayList<Message> msgCache = new ArrayList<Message>();

        public DictDownloadServer() {

        }

        /**
         * Until run() has created the handler, messages pile up in msgCache; the first send after
         * that flushes the cache ahead of the new message, keeping request order. run()'s flush
         * holds the same lock, so the cache is emptied exactly once.
         */
        private synchronized void sendMessage(Message msg) {
            if (handler == null) {
                msgCache.add(msg);
                return;
            } else {
                for (int i = 0; i < msgCache.size(); ++i) {
                    Message msgSend = msgCache.get(i);
                    handler.sendMessage(msgSend);
                    Log.d(TAG, "send msg from cache " + msgSend.toString());
                }
                msgCache.clear();
            }

            handler.sendMessage(msg);
        }

        /**
         * Index 0 and a null item fill the message; only the callback is read when ACTIVITY_JOIN
         * is handled.
         */
        public void SendActivityJoinMsg(DownloadEventHandler handler) {
            DownloadMessage downloadingMessage = new DownloadMessage(0, null,
                    handler);

            Message message = new Message();
            message.what = ACTIVITY_JOIN;
            message.obj = downloadingMessage;

            sendMessage(message);
        }

        public void SendActivityLeaveMsg(DownloadEventHandler handler) {
            DownloadMessage downloadingMessage = new DownloadMessage(0, null,
                    handler);

            Message message = new Message();
            message.what = ACTIVITY_QUIT;
            message.obj = downloadingMessage;

            sendMessage(message);
        }

        public void createAndSendDeleteTaskMsg(int index,
                YDOnlineDictEntity item, DownloadEventHandler handler) {
            DownloadMessage downloadingMessage = new DownloadMessage(index,
                    item, handler);

            Message message = new Message();
            message.what = DELETE_TASK_TOKEN;
            message.obj = downloadingMessage;

            sendMessage(message);
        }

        public void createAndSendDownloadMsg(int index, YDOnlineDictEntity item,
                DownloadEventHandler handler) {
            DownloadMessage downloadingMessage = new DownloadMessage(index,
                    item, handler);

            Message message = new Message();
            message.what = START_DOWNLOAD_TOKEN;
            message.obj = downloadingMessage;

            sendMessage(message);
        }

        public void createAndSendPauseMsg(int index, YDOnlineDictEntity item,
                DownloadEventHandler handler) {
            DownloadMessage downloadingMessage = new DownloadMessage(index,
                    item, handler);

            Message message = new Message();
            message.what = PAUSE_DOWNLOAD_TOKEN;
            message.obj = downloadingMessage;

            sendMessage(message);
        }

        /**
         * After quit the handler is null again, so any later request lands in msgCache and is not
         * processed.
         */
        public void quit() {
            if (handler != null) {
                handler.getLooper().quit();
                handler = null;
            }
        }

        @Override
        public void run() {
            // Looper.prepare must come before new Handler(), which binds to this thread's looper.
            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    switch (msg.what) {
                    case START_DOWNLOAD_TOKEN: {
                        DownloadMessage downloadingMessage = (DownloadMessage) msg.obj;
                        downloadDict(downloadingMessage);
                    }
                        break;
                    case PAUSE_DOWNLOAD_TOKEN: {
                        DownloadMessage downloadingMessage = (DownloadMessage) msg.obj;
                        pauseDownLoad(downloadingMessage);
                    }
                        break;
                    case DELETE_TASK_TOKEN: {
                        DownloadMessage downloadingMessage = (DownloadMessage) msg.obj;
                        deleteDownload(downloadingMessage);
                        break;
                    }

                    case ACTIVITY_JOIN: {
                        DownloadMessage downloadingMessage = (DownloadMessage) msg.obj;
                        // callback and isActivityAlive are written here, on the server thread, but
                        // read by mainHandler on the thread that built the manager.
                        callback = downloadingMessage.getCallBack();
                        isActivityAlive = true;
                        break;
                    }

                    case ACTIVITY_QUIT: {
                        DownloadMessage downloadingMessage = (DownloadMessage) msg.obj;
                        // The leaving listener stays in callback, so progress messages, which
                        // mainHandler never caches, still reach it.
                        callback = downloadingMessage.getCallBack();
                        isActivityAlive = false;
                        break;
                    }
                    }
                };
            };
            // Sends whatever was queued before handler existed; this must happen before
            // Looper.loop(), which blocks until quit.
            synchronized (this) {
                for (int i = 0; i < msgCache.size(); ++i) {
                    handler.sendMessage(msgCache.get(i));
                }
                msgCache.clear();
            }
            Looper.loop();
        }
    }

    /** 单例 */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }

        return instance;
    }

    /**
     * Order matters: mainHandler must exist before the server thread runs downloadDict, which
     * passes it to each worker. The no-argument Handler binds to the calling thread's Looper, so
     * construction needs a thread that has one, and all callbacks then run there.
     */
    public DownloadManager() {
        runMainHandler();
        workThreadPool = new HashMap<Integer, DownloadOfflineDictThread>();
        serverThread = new DictDownloadServer();
        serverThread.start();

        createSDCardStateChangeListener();
    }

    /** sdcard is moutning or other state change listener */
    private void createSDCardStateChangeListener() {
        mSDCardStateChangeListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG,
                        "receive sdcard state change" + intent.getAction());
                // onReceive runs on the main thread, so pauseAllDownload runs there rather than on
                // the server thread.
                pauseAllDownload();
            }

        };
        IntentFilter filter = new IntentFilter();
        // Media broadcasts carry a file: data URI; without this scheme the filter would match none
        // of them.
        filter.addDataScheme("file");
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);

        DictApplication.getInstance().getApplicationContext()
                .registerReceiver(mSDCardStateChangeListener, filter);
    }

    private void removeSDCardStateChangeListener() {
        DictApplication.getInstance().getApplicationContext()
                .unregisterReceiver(mSDCardStateChangeListener);
    }

    /**
     * 取消所有下载，清空线程池并停止服务线程
     */
    public void destory() {
        Log.d(TAG, "download thread destory!");

        if (workThreadPool != null) {
            Iterator<?> iter = workThreadPool.entrySet().iterator();

            while (iter.hasNext()) {
                @SuppressWarnings("unchecked")
				Map.Entry<Integer, DownloadOfflineDictThread> entry = (Map.Entry<Integer, DownloadOfflineDictThread>) iter
                        .next();
                DownloadOfflineDictThread thread = entry.getValue();
                if (!thread.isFinished()) {
                    thread.cancleDownload();
                }
            }

            workThreadPool.clear();
            // isDownloading and pauseAllDownload treat a null pool as empty.
            workThreadPool = null;
        }

        if (serverThread != null) {
            serverThread.quit();
        }

        removeSDCardStateChangeListener();
        instance = null;
    }

    /** 下载文件 */
    private void downloadDict(DownloadMessage item) {
        Integer position = item.getIndex();
        if (workThreadPool != null && workThreadPool.get(position) != null) {
            workThreadPool.remove(position);
            DownloadOfflineDictThread downloadThread = new DownloadOfflineDictThread(item, mainHandler);
            downloadThread.start();
            workThreadPool.put(position, downloadThread);
        } else if (workThreadPool != null) {
            DownloadOfflineDictThread downloadThread = new DownloadOfflineDictThread(item, mainHandler);
            downloadThread.start();
            workThreadPool.put(position, downloadThread);
        }
    }

    /**
     * Cancels the worker but keeps it in the pool, so isDownloading still asks it and a later
     * download for the same index replaces it.
     */
    private void pauseDownLoad(DownloadMessage item) {
        Integer position = item.getIndex();
        if (workThreadPool != null && workThreadPool.get(position) != null) {
            DownloadOfflineDictThread thread = workThreadPool.get(position);
            thread.cancleDownload();
        }
    }

    /**
     * Cancels unfinished workers, interrupts every worker, empties the pool and then tells the
     * current listener to quit.
     */
    private void pauseAllDownload() {
        Log.d(TAG, "pause all download called");

        if (workThreadPool != null) {
            Log.d(TAG, "pause all download calleded");
            Iterator<?> iter = workThreadPool.entrySet().iterator();

            while (iter.hasNext()) {
                @SuppressWarnings("unchecked")
				Map.Entry<Integer, DownloadOfflineDictThread> entry = (Map.Entry<Integer, DownloadOfflineDictThread>) iter
                        .next();
                DownloadOfflineDictThread thread = entry.getValue();
                if (!thread.isFinished()) {
                    thread.cancleDownload();
                }

                thread.interrupt();
            }

            workThreadPool.clear();
        }

        if (callback != null)
            callback.quit();
    }

    /**
     * When a worker exists for this index the deletion is left to it; otherwise the temp file,
     * database row and DELETE_TASK_TOKEN result are handled here.
     */
    private void deleteDownload(DownloadMessage msg) {
        Integer position = msg.getIndex();
        if (workThreadPool != null && workThreadPool.get(position) != null) {
            workThreadPool.get(position).deleteDownload();
        } else {
            deleteTask(msg);
        }
    }

    /**
     * item must not be null, since its file and id give the temp file path and the row selection;
     * file "en" gives DOWN_LOAD_PATH + "en.temp". The result goes through mainHandler, so it is
     * cached like any non-progress result when no screen is alive.
     */
    private void deleteTask(DownloadMessage msg) {
        YDOnlineDictEntity item = msg.getDownDetialItem();
        final File file = new File(DOWN_LOAD_PATH + item.file + ".temp");
        // File.delete returns false for a missing file and the result is ignored, so deleting a
        // task that never started still clears the database row and notifies.
        file.delete();

        // 删除数据库中内容，不管成功与否
        DictOfflineDictProvider.getInstance().delete(Dict.CONTENT_URI,
                "id=?", new String[] { String.valueOf(item.id) });

        DownloadRetMessage retMsg = new DownloadRetMessage(msg.getIndex(), 0,
                msg.getCallBack(), DELETE_TASK_TOKEN);

        Message message = new Message();
        message.what = DELETE_TASK_TOKEN;
        message.obj = retMsg;
        mainHandler.sendMessage(message);
    }

    private void runMainHandler() {
        mainHandler = new Handler() {

            public void handleMessage(Message msg) {
                // Every message posted here must carry a DownloadRetMessage in obj.
                DownloadRetMessage tempMsg = (DownloadRetMessage) msg.obj;

                // Example: a DOWNLOAD_FINISH_TOKEN for index 2 arriving after activityLeave is
                // stored and later replayed by activityJoin as downloadFinish for index 2; a
                // PROGRESS_INC_TOKEN in the same state still goes to the last callback if one is
                // set.
                if (!isActivityAlive || callback == null) {
                    // only progress messages are delivered right away, others are cached
                    if (msg.what != PROGRESS_INC_TOKEN) {
                        uiMsgCache.add(tempMsg);
                        return;
                    }
                }

                switch (msg.what) {
                // The toast codes also fall under the cache rule above; once cached,
                // activityJoin's replay has no case for them, so they are dropped unshown.
                case NET_WORK_ERROR_TOKEN:
                    Toast.makeText(DictApplication.getInstance(),
                            R.string.download_dict_fail_tip, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case PROGRESS_INC_TOKEN:
                    if (callback != null)
                        callback.progressIncrease(PROGRESS_INC_TOKEN, tempMsg.getIndex(),
                                tempMsg.getPosition());
                    break;
                case DOWNLOAD_FINISH_TOKEN:
                    if (callback != null)
                        callback.downloadFinish(DOWNLOAD_FINISH_TOKEN, tempMsg.getIndex(),
                                tempMsg.isSuccess());
                    break;
                case PAUSE_DOWNLOAD_TOKEN:
                    if (callback != null)
                        callback.downloadPaused(PAUSE_DOWNLOAD_TOKEN, tempMsg.getIndex(),
                                tempMsg.getPosition());
                    break;

                case DELETE_TASK_TOKEN:
                    if (callback != null)
                        callback.downloadTaskDeleted(DELETE_TASK_TOKEN, tempMsg.getIndex());
                    break;
                case READ_FILE_PERMISSION_DENY_TOKEN:
                    Toast.makeText(DictApplication.getInstance(), R.string.notify_ioexception,
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                super.handleMessage(msg);
            }
        };
    }

    /**
     * Returns at once; the request runs later on the server thread, after any earlier requests.
     */
    public void asyncDownloadDict(int index, YDOnlineDictEntity item,
            DownloadEventHandler handler) {
        serverThread.createAndSendDownloadMsg(index, item, handler);
    }

    public void asyncPauseDict(int index, YDOnlineDictEntity item,
            DownloadEventHandler handler) {
        serverThread.createAndSendPauseMsg(index, item, handler);
    }

    public void asyncDeleleDownloadTask(int index, YDOnlineDictEntity item,
            DownloadEventHandler handler) {
        serverThread.createAndSendDeleteTaskMsg(index, item, handler);
    }

    /**
     * The join itself is handled later on the server thread, but the cached results are replayed
     * here at once to the given handler, and then the cache is emptied.
     */
    public void activityJoin(DownloadEventHandler handler) {
        serverThread.SendActivityJoinMsg(handler);

        if (uiMsgCache.size() != 0) {
            Iterator<DownloadRetMessage> it = uiMsgCache.iterator();
            while (it.hasNext()) {
                DownloadRetMessage tempMsg = it.next();

                if (tempMsg == null)
                    continue;

                switch (tempMsg.getWhat()) {
                case PROGRESS_INC_TOKEN:
                    if (handler != null)
                        handler.progressIncrease(PROGRESS_INC_TOKEN, tempMsg.getIndex(),
                                tempMsg.getPosition());
                    break;
                case DOWNLOAD_FINISH_TOKEN:
                    if (handler != null)
                        handler.downloadFinish(DOWNLOAD_FINISH_TOKEN, tempMsg.getIndex(),
                                tempMsg.isSuccess());
                    break;
                case PAUSE_DOWNLOAD_TOKEN:
                    if (handler != null)
                        handler.downloadPaused(PAUSE_DOWNLOAD_TOKEN, tempMsg.getIndex(),
                                tempMsg.getPosition());
                    break;

                case DELETE_TASK_TOKEN:
                    if (handler != null)
                        handler.downloadTaskDeleted(DELETE_TASK_TOKEN, tempMsg.getIndex());
                    break;
                }
            }

        }
        uiMsgCache.clear();
    }

    /**
     * Only queues the change; results arriving before the server thread handles it still count the
     * screen as alive.
     */
    public void activityLeave(DownloadEventHandler handler) {
        serverThread.SendActivityLeaveMsg(handler);
    }

    /**
     * Returns false when no worker exists for index or after destory; otherwise asks the stored
     * worker, which may be a paused one still in the pool.
     */
    public boolean isDownloading(int index) {
        if (workThreadPool != null && workThreadPool.get(index) != null) {
           return workThreadPool.get(index).isDownloading();
        }
        
        return false;
    }
}
