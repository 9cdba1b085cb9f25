package com.youdao.dict.backend;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.notes.DictNotesController;
import com.youdao.dict.offlinedict.OfflineDictManager;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.widget.ClipboardResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//小U剪切板常驻划词词典功能
public class ClipboardWatcher extends Service {
	public static final String PREF_IS_WATCHING = "service_is_watching";
	private static final int NOTIFICATION_ID = 2;
	static final int CLIPBOARD_NOTIFY_ID_TO_PAUSE = 871030,
			CLIPBOARD_NOTIFY_ID_TO_START = 871031, CHECK_CLIPBOARD = 0x01;
	static final String ACTION_START = "START", ACTION_STOP = "STOP",
			ACTION_PAUSE = "PAUSE", ACTION_RESUEM = "RESUEM",
			ACTION_FIRST_START = "FIRST_START",
			ACTION_STOP_SERVICE = "STOP_SERVICE",
			ACTION_KEEP_ALIVE = "KEEP_ALIVE";
	/**
	 * Last clipboard text seen, kept static across instances; new text is queried only when it
	 * differs from this.
	 */
	static String preText;

	private static OfflineDictManager mODM = null;
	// close offlinedict
	public static void closeOfflineDictManager() {
		if (mODM != null) {
			mODM.destory();
			mODM = null;
		}
	}

	public static void firstStartService(Context ctx) {
		Intent i = new Intent(ctx, ClipboardWatcher.class);
		i.setAction(ACTION_FIRST_START);
		ctx.startService(i);
	}

	/**
	 * Created lazily; closeOfflineDictManager destroys and nulls it, so the next call builds a
	 * fresh manager.
	 */
	public static OfflineDictManager getOfflineDictManager() {
		if (mODM == null) {
			mODM = new OfflineDictManager();
		}
		return mODM;
	}
	
	// stop running background service
	public static void stopRunningService(Context ctx) {
		Intent i = new Intent(ctx, ClipboardWatcher.class);
		i.setAction(ACTION_STOP_SERVICE);
		ctx.startService(i);
	}

	// start watch from app
	public static void startWatch(Context ctx) {
		Intent i = new Intent(ctx, ClipboardWatcher.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}
	// stop watch from app
	public static void stopWatch(Context ctx) {
		Intent i = new Intent(ctx, ClipboardWatcher.class);
		i.setAction(ACTION_STOP);
		ctx.startService(i);
	}
	ClipboardResult view;
	ClipboardManager clipboard;
	NotificationManager mNotifMan;
	AlarmManager alarmManager;
	DelayHandler handler;
	private boolean mIsWatching = false;
	SharedPreferences prefs;

	PendingIntent pendingIntent;
	/** 后台查询相关的实例 */
	private WebDictQueryServer queryServer;
	// 小U的笔记本功能
	private DictNotesController notesController;
	private DictEventHandler queryHandler;

	public ClipboardWatcher() {
		handler = new DelayHandler();
	}
	/**
	 * Clears any pending check first, so only one 100 ms polling chain runs at a time.
	 */
	private void initWatch() {
		handler.removeMessages(CHECK_CLIPBOARD);
		handler.sendEmptyMessageDelayed(CHECK_CLIPBOARD, 100);
	}
	
	/**
	 * Returns true when the word holds only ASCII letters, digits and whitespace, including the
	 * empty string.
	 */
	private boolean isEnglishWord(final String word) {
		Pattern p = Pattern.compile("[^a-zA-Z0-9\\s]");
		Matcher m = p.matcher(word);
		if (m.find())
			return false;
		else
			return true;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public boolean isWatching() {
		return mIsWatching;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		prefs = getSharedPreferences("com.youdao.dict.clipboard",
				Context.MODE_PRIVATE);
		mIsWatching = false;

		queryServer = new WebDictQueryServer(this);
		queryServer.start();

		// 小U的笔记本功能
		notesController = new DictNotesController(this, queryServer);
		// 获取当前登陆者
		SharedPreferences sp = getSharedPreferences(
				"DictNotesListPRE", Context.MODE_PRIVATE);
		String userID = sp.getString("preUser", null);
		notesController.setLoginUser(userID);
		queryHandler = new DictEventHandler();

		Intent i = new Intent();
		i.setClass(this, ClipboardWatcher.class);
		i.setAction(ACTION_KEEP_ALIVE);
		// Delivers ACTION_KEEP_ALIVE. onLowMemory arms it and stop() cancels it.
		pendingIntent = PendingIntent.getService(this, 0, i, 0);
		
		getOfflineDictManager().asyncLoadDict(null);
		
		// Inflates the result view up front, because stop() reads the popup position from it.
		showResult(null);
	}

	@Override
	public void onDestroy() {
	    closeOfflineDictManager();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// A wake-up alarm one second out sends ACTION_KEEP_ALIVE to restart polling. Polling still
		// does nothing unless mIsWatching is true.
		long nextAlarm = System.currentTimeMillis() + 1000;
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarm, pendingIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, which is ignored here.
		if (intent != null && intent.getAction() != null) {
		    if (ACTION_START.equals(intent.getAction())) { // 后台启动剪贴板
	            if (!isWatching()) {
	                start();
	                setIsWatching(true);
	            }
	        } else if (ACTION_KEEP_ALIVE.equals(intent.getAction())) {// 保活
	            initWatch();
	        } else if (ACTION_STOP.equals(intent.getAction())) {// 主程序退出
	            stop();
	            setIsWatching(false);
	            stopSelf();
	            Process.killProcess(Process.myPid());
	        } else if (ACTION_PAUSE.equals(intent.getAction())) {
	            if (isWatching()) {
	                pause();
	                setIsWatching(false);
	            }
	        } else if (ACTION_FIRST_START.equals(intent.getAction())) { // 服务通知启动剪贴板
	            // Resumes only if the saved flag says watching was on and this instance is not yet
	            // watching.
	            if (prefs.getBoolean(PREF_IS_WATCHING, false) && !isWatching()) {
	                start();
	                setIsWatching(true);
	            }
	        } else if (ACTION_STOP_SERVICE.equals(intent.getAction())) {// 退出服务
	            stop();
	            stopSelf();
	            Process.killProcess(Process.myPid());
	        }
		}
		// 1 is START_STICKY, so the system recreates the service after it is killed.
		return 1;
	}


	public void pause() {
		Stats.doEventStatistics("clipboard_pause", "");
		DictStatistics.getInstance().increase(71);
		stop();
		Notification note = new Notification();
		note.defaults = 0;
		note.flags = Notification.FLAG_NO_CLEAR;
		note.icon = R.drawable.logo_push_small;
		note.when = System.currentTimeMillis();
		Intent i = new Intent(ClipboardWatcher.this, ClipboardWatcher.class);
		i.setAction(ACTION_START);
		PendingIntent contentIntent = PendingIntent.getService(
				ClipboardWatcher.this, 0, i, 0);
		// Same preferences file as prefs.
		getSharedPreferences("com.youdao.dict.clipboard", Context.MODE_PRIVATE)
				.edit().putBoolean("clipboard_watcher_pause", true).commit();
		
		note
				.setLatestEventInfo(ClipboardWatcher.this, "有道词典",
						"复制查词已暂停，点击开启", contentIntent);
		mNotifMan.notify(NOTIFICATION_ID, note);
	}
	//resume 重启时候的处理
	public void resume() {
		Stats.doEventStatistics("clipboard_start", "");
		DictStatistics.getInstance().increase(70);
		Notification note = new Notification();
		note.defaults = 0;
		note.flags = Notification.FLAG_NO_CLEAR;
		note.icon = R.drawable.logo_push_small;
		note.when = System.currentTimeMillis();
		Intent intent = new Intent(ClipboardWatcher.this, ClipboardWatcher.class);
		intent.setAction(ACTION_PAUSE);
		PendingIntent contentIntent = PendingIntent.getService(
				ClipboardWatcher.this, 0, intent, 0);

		getSharedPreferences("com.youdao.dict.clipboard", Context.MODE_PRIVATE)
				.edit().putBoolean("clipboard_watcher_pause", false).commit();

		note.setLatestEventInfo(ClipboardWatcher.this, "有道词典",
				"复制查词已启动，点击暂停", contentIntent);
		mNotifMan.notify(NOTIFICATION_ID, note);

		// prevent from show result dialog after opening
		if (null != clipboard && clipboard.hasText()) {
			CharSequence cs = clipboard.getText();
			if (null != cs && cs.length() > 0) {
				preText = cs.toString();
			}
		}
		
		initWatch();
		OfflineDictManager odm = getOfflineDictManager();
		// Offline dictionaries are reloaded only when they have changed.
		if (odm != null && odm.isOfflineDictChange()) {
			odm.unloadAllDict();
			odm.loadAllOfflineDicts();
		}
	}
	
	/**
	 * Saved to preferences so FIRST_START can restore watching after the process restarts.
	 */
	public void setIsWatching(Boolean state) {
		prefs.edit().putBoolean(PREF_IS_WATCHING, state).commit();
		mIsWatching = state;
	}	

	private void showResult(YDDict.YDLocalDictEntity entity) {
		if (view == null) {
			view = (ClipboardResult) LayoutInflater.from(this).inflate(
					R.layout.clipboard_tips, null, false);
			view.setCloseViewHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						
					}
				}
			});
			view.setXY(prefs.getFloat("result_x", 0f),
					prefs.getFloat("result_y", 0f));
		}
		
		view.setData(this, entity);
	}

	public void start() {
		Toast.makeText(this, "复制查词已启动", Toast.LENGTH_LONG).show();
		resume();
	}

	public void stop() {
		// Saves the popup position. view must be non-null here, which onCreate ensures.
		prefs.edit().putFloat("result_x", view.getResultX())
				.putFloat("result_y", view.getResultY()).commit();
		
		handler.removeMessages(CHECK_CLIPBOARD);
		alarmManager.cancel(pendingIntent);
	}

	class DelayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The chain ends once watching is off, since no new message is scheduled; initWatch
			// starts it again.
			if (msg.what == CHECK_CLIPBOARD && isWatching()) {
				// 获取剪贴板上的文本
				if (clipboard.hasText()) {
					CharSequence cs = clipboard.getText();
					if (null != cs && cs.length() > 0) {
						String string = cs.toString();
						// Unchanged clipboard text is never queried twice in a row.
						if (!string.equals(preText)) {
							preText = cs.toString(); 
							// 发送后台查词统计
							Stats.doClipboardQueryStatistics("clipboard_query", "",preText);
							DictStatistics.getInstance().increase(68);
							queryServer.asyncQueryLocalDict(preText,
									queryHandler);
						}
					}
				}
				sendEmptyMessageDelayed(CHECK_CLIPBOARD, 100);
			}
		}
	}

    // 获取句子事件
	private class DictEventHandler implements WebDictQueryServer.QueryEventHandler {

		@Override
		public void beforeLoading(int type) {
		}

		@Override
		public void endLoading(int type) {
		}

		@Override
		public void gotRenderEvent(int type, Object data) {
			switch (type) {
			// Only type 1 carries a local dictionary entity; other types are ignored.
			case 1: {
				YDDict.YDLocalDictEntity result = (YDDict.YDLocalDictEntity) data;
				showResult(result);
			}
				break;
			}
		}

	}
}
