/*
 * Runs a background polling service that registers the device with a push server, fetches push
 * messages on a schedule and posts them as notifications. Static helpers start the service with an
 * action, and onStart dispatches it: CHECK_TIME runs a countdown and re-arms an AlarmManager
 * alarm, PULL registers if needed and fetches JSON in PullTask, and showPushMsg stores server
 * settings and builds notifications. All persistent state sits in the static prefs file:
 * registration flag, intervals, push hours, revision, per-type last push time and the countdown.
 * prefs is assigned in onCreate, so every path needs onCreate to have run first. Because
 * wasStarted returns false, most handlers end by stopping the service and killing the process.
 */
package com.youdao.dict.backend;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.youdao.dict.DictDemo;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.HttpClientUtils;
import com.youdao.dict.common.utils.L;
import com.youdao.dict.common.utils.UrlCommonInfoBuilder;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PushService extends Service {
	public static final String PUSH_PREFS_FILENAME = "com.youdao.dict.push";

	/**
	 * Each type constant is a distinct single bit (OTHER is 128), so they can be OR-ed into one
	 * mask.
	 */
	public static final int OTHER_PUSH_TYPE = 1 << 7;
	public static final int DAILY_PUSH_TYPE = 1 << 0;
	public static final int ARTICLE_PUSH_TYPE = 1 << 1;
	public static final int RECOMMENDATION_PUSH_TYPE = 1 << 2;
	public static final int UPDATE_PUSH_TYPE = 1 << 3;
	
	/** 分别为2g,3g,wifi网络下不同轮询间隔时间，单位为毫秒 */
	private static long interval2g = 60 * 60 * 1000;
	private static long interval3g = 60 * 60 * 1000;
	private static long intervalWifi = 60 * 60 * 1000;

	// 推送时间段，默认是早上八点到晚上10点
	public static int beginTime = 8;
	public static int endTime = 22;

	/** 轮询间隔不能小于5分钟 */
	public static final long MIN_INTERVAL = 5 * 60 * 1000;

	public static final String ACTION_UPDATE_PREFS = "UPDATE_PREFS";
	public static final String ACTION_CHECK_TIME = "START_POLL";
	public static final String ACTION_PULL = "PULL";
	public static final String ACTION_BOOT = "BOOT";
	public static final String ACTION_IMEI = "IMEI";

	private NotificationManager mNotifMan;
	private ConnectivityManager mConnMan;

	UrlCommonInfoBuilder uaBuilder;

	private HttpClientUtils.HttpApnSetting apnSetting;

	public static void actionPull(Context context) {
		Intent intent = new Intent(context, PushService.class);
		intent.setAction(ACTION_PULL);
		context.startService(intent);
	}
	
	public static void actionBoot(Context context) {
		Intent intent = new Intent(context, PushService.class);
		intent.setAction(ACTION_BOOT);
		context.startService(intent);
	}
	
	/**
	 * Hands the device id to the service through an intent extra, so the write happens inside the
	 * service's own process.
	 */
	public static void putIMEI(Context context, String deviceId) {
		Intent intent = new Intent(context, PushService.class);
		intent.setAction(ACTION_IMEI);
		intent.putExtra("deviceId", deviceId);
		context.startService(intent);
	}
	
	private void putIMEI(String deviceId) {
		synchronized (this) {
			prefs.edit().putString("deviceId", deviceId).commit();
			if (!wasStarted()) {
				killSelf();
			}
		}
	}
	
	/**
	 * Set by updateBooleanPrefs and read by updatePrefs right after its calls, so it only has
	 * meaning within one synchronized updatePrefs run.
	 */
	boolean changed;

	/**
	 * 用户更换了配置。发消息至服务器，更改相应人的数据
	 */
	private void updatePrefs(Intent i) {
		synchronized (this) {
			Editor editor = prefs.edit();
			changed = false;
			updateBooleanPrefs(i, prefs, editor, "push_daily");
			updateBooleanPrefs(i, prefs, editor, "push_article");
			updateBooleanPrefs(i, prefs, editor, "push_recommendation");
			updateBooleanPrefs(i, prefs, editor, "push_night");
			updateBooleanPrefs(i, prefs, editor, "traditional_index");
			if (changed) {
				L.d(this, "changed");
				editor.remove("registered");
				editor.commit();
				register();
			}
			if(!wasStarted()) {
				killSelf();
			}
		}
	}

	/**
	 * Returns true and sets changed only when the extra is present and differs from the stored
	 * value; a key never stored before counts as a change even if the new value is false. Any
	 * exception while reading counts as no change. The return value is not used by updatePrefs.
	 */
	private boolean updateBooleanPrefs(Intent i, SharedPreferences oldPrefs,
			Editor editor, String key) {
		if (i.hasExtra(key)) {
			try {
				boolean val = i.getExtras().getBoolean(key);
				if (oldPrefs.contains(key) && oldPrefs.getBoolean(key, false) == val) {
					return false;
				}
				editor.putBoolean(key, val);
				changed = true;
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Static so the NetworkStatus enum's static methods can read it; it stays null until onCreate
	 * runs.
	 */
	private static SharedPreferences prefs;

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences(PUSH_PREFS_FILENAME, MODE_PRIVATE);
		interval2g = prefs.getLong("interval2g", interval2g);
		interval3g = prefs.getLong("interval3g", interval3g);
		intervalWifi = prefs.getLong("intervalWifi", intervalWifi);
		beginTime = prefs.getInt("beginTime", beginTime);
		endTime = prefs.getInt("endTime", endTime);
		mConnMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		apnSetting = new HttpClientUtils.HttpApnSetting(PushService.this);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public static void actionCheckTime(Context context) {
		Intent intent = new Intent(context, PushService.class);
		intent.setAction(ACTION_CHECK_TIME);
		context.startService(intent);
	}

	@Override
	public void onStart(Intent i, int startId) {
		super.onStart(i, startId);
		// A restarted service can receive a null intent; such starts, and intents without an
		// action, do nothing.
		if(i == null || i.getAction() == null)return;
		L.d(this, "on Start:" + i.getAction());
		if (i.getAction().equals(ACTION_CHECK_TIME)) {
			checkTime();
		} else if (i.getAction().equals(ACTION_PULL)) {
			pull();
		} else if (i.getAction().equals(ACTION_UPDATE_PREFS)) {
			updatePrefs(i);
		} else if (i.getAction().equals(ACTION_BOOT)) {
			// On boot the registered flag is cleared so the server receives a fresh registration.
			prefs.edit().remove("registered").commit();
			register();
			if (!wasStarted()) {
				killSelf();
			}
		} else if (i.getAction().equals(ACTION_IMEI)) {
			putIMEI(i.getStringExtra("deviceId"));
		}
	}

	/**
	 * Builds the registration query from the device token, the push hours (0 to 24 when push_night
	 * is set), the version and a pushType list. The list always starts with push_upversion and
	 * adds enabled types joined by '|'; for example, daily and update enabled with news off gives
	 * push_upversion|push_daily|push_update, URL-encoded.
	 */
	private String buildRegisterUrl() {
		if (uaBuilder == null) {
			uaBuilder = new UrlCommonInfoBuilder(this,
					DictSetting.VENDOR_DEFAULT_FILE, getApplicationVersion(),
					DictSetting.DICT_PRODUCT, PUSH_PREFS_FILENAME);
		}
		StringBuffer url = new StringBuffer(DictSetting.PUSH_REGISTER_URL);
		url.append("token=").append(uaBuilder.getIMEI()).append("&app=10001");
		if (prefs.getBoolean("push_night", false)) {
			url.append("&startPushTime=0&endPushTime=24");
		} else {
			url.append("&startPushTime=").append(beginTime)
					.append("&endPushTime=").append(endTime);
		}
		url.append("&version=").append(uaBuilder.getKeyFrom());
		url.append("&pushType=");
		StringBuffer sb = new StringBuffer("push_upversion");
		if (isVaildPushType("push_daily")) {
			sb.append('|').append("push_daily");
		}
		if (isVaildPushType("push_news")) {
			sb.append('|').append("push_news");
		}
		if (isVaildPushType("push_update")) {
			sb.append('|').append("push_update");
		}
		url.append(URLEncoder.encode(sb.toString()));
		url.append(uaBuilder.getCommomMessage());
		return url.toString();
	}

	private enum NetworkStatus {
		/**
		 * The int values are what checkTime stores under lastNetworkStatus.
		 */
		NONE(1), _2G(2), _3G(3), WIFI(4), UNKNOWN(5);
		private int value;

		NetworkStatus(int v) {
			this.value = v;
		}

		/**
		 * Any value other than 2, 3 or 4, including 5, maps to NONE.
		 */
		public static NetworkStatus fromInt(int v) {
			switch (v) {
			case 1:
				return NONE;
			case 2:
				return _2G;
			case 3:
				return _3G;
			case 4:
				return WIFI;
			default:
				return NONE;
			}
		}

		public int toInt() {
			return value;
		}
		
		/**
		 * Returns one day in milliseconds when all three push switches are off; missing switches
		 * default to on, so this only applies when all three were explicitly stored as false.
		 */
		private static long getInterval(NetworkStatus status) {
			// 所有推送都关闭时，一天轮询一次
			if(!(prefs.getBoolean("push_daily", true) || 
					prefs.getBoolean("push_article", true) || 
					prefs.getBoolean("push_recommendation", true))) {
				return 24 * 60 * 60 * 1000;
			}
			switch(status) {
			case _2G:
				return interval2g;
			case _3G:
				return interval3g;
			case WIFI:
				return intervalWifi;	
			default :
				return interval2g;
			}
		}
		
		/**
		 * Gives how much faster the countdown drains on the old network than on 2G. Example:
		 * interval2g 60 min and intervalWifi 20 min give 60/20 = 3, so ten minutes on wifi drains
		 * thirty minutes of countdown.
		 */
		public static float getRatio(NetworkStatus old) {
			if(old == _2G) return 1.f;
			return (float)getInterval(_2G) / getInterval(old);
		}
	}

	/**
	 * With no network, no alarm is set at all, so polling only resumes when something starts the
	 * service again.
	 */
	private void checkTime() {
		synchronized (this) {
			NetworkStatus status = getNetworkStatus();
			if (status == NetworkStatus.NONE) {
				L.d(this, "check:no network");
				return;
			}
			Intent i = new Intent();
			i.setClass(this, PushService.class);
			i.setAction(ACTION_CHECK_TIME);
			// Request code 0 and flags 0 yield the same PendingIntent on every call, so each
			// AlarmManager.set replaces the previous pending check rather than adding another.
			PendingIntent pi = PendingIntent.getService(this, 0, i, 0);

			if (isVaildPushTime()) {
				long current = System.currentTimeMillis();
				AlarmManager alarmMgr = (AlarmManager) this
						.getSystemService(ALARM_SERVICE);
				// 安排下次检查
				alarmMgr.set(AlarmManager.RTC_WAKEUP, current
						+ NetworkStatus.getInterval(status), pi);
				L.d(this, " next check time:"
						+ new Date(current + NetworkStatus.getInterval(status)));

				// The countdown "sandglass" is measured in 2G-milliseconds: elapsed time since
				// lastCheckTime is scaled by the ratio for the network seen at the last check.
				// Example: sandglass 3,600,000, 40 minutes elapsed on 3G with interval3g 30 min
				// gives ratio 2 and 3,600,000 - 2,400,000*2 = -1,200,000, so a pull is due.
				NetworkStatus oldStatus = NetworkStatus.fromInt(prefs
						.getInt("lastNetworkStatus", 2));
				// Defaulting to current makes the elapsed time zero on the first run; with
				// sandglass also defaulting to 0, the first check pulls immediately.
				long lastSave = prefs.getLong("lastCheckTime", current);
				float ratio = NetworkStatus.getRatio(oldStatus);
				long newCount = (long) (prefs.getLong("sandglass", 0) - (current - lastSave)
						* ratio);
				L.d(this, "count down:" + newCount);
				boolean shouldCheckNow = false;
				if (newCount <= 0) {
					// 倒计时到，应check
					shouldCheckNow = true;
					// Reset to a full 2G interval after each due pull.
					newCount = interval2g;
				}

				Editor editor = prefs.edit();
				editor.putInt("lastNetworkStatus", status.toInt());
				editor.putLong("lastCheckTime", current);
				editor.putLong("sandglass", newCount);
				editor.commit();

				if (shouldCheckNow) {
					pull();
				} else {
					if (!wasStarted()) {
						killSelf();
					}
				}
			} else {
				L.d(this, "check:invaild time");
				// Outside the window the next check goes to beginTime: tomorrow if the hour is
				// already at or past endTime, otherwise today, since the hour must then be before
				// beginTime.
				Calendar calendar = Calendar.getInstance();
				int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				if (currentHour >= endTime) {
					calendar.add(Calendar.DAY_OF_YEAR, 1); // 超过了今天推送的时段，则取下一天beginTime
				}
				calendar.set(Calendar.HOUR_OF_DAY, beginTime);
				calendar.set(Calendar.MINUTE, 0);
				// Adds 0 to 599 seconds so devices do not all wake at the same instant.
				int seconds = (int) (600 * Math.random()); // 增加至多10分钟的随机量
				calendar.add(Calendar.SECOND, seconds);
				AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
				alarmMgr.set(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis(), pi);
				L.d(this, " next check time:"
						+ new Date(calendar.getTimeInMillis()));
			}
		}
	}

	/**
	 * Registration runs only while the registered flag is false; RegisterTask sets it on success,
	 * so a failed attempt is retried on the next pull.
	 */
	private void register() {
		synchronized (this) {
			L.d(this, "register");
			if (!prefs.getBoolean("registered", false)) {
				new RegisterTask().execute();
			}
		}
	}
	
	class RegisterTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			HttpGet get = new HttpGet(buildRegisterUrl());
			L.d(this, get.getURI().toString());
			try {
				HttpClient client = new DefaultHttpClient();
				apnSetting.setApn(client);
				HttpResponse rep = client.execute(get);
				int code = rep.getStatusLine().getStatusCode();
				// Any 2xx status marks the device registered; other statuses and exceptions leave
				// the flag unset.
				if (code / 100 == 2) {
					prefs.edit().putBoolean("registered", true).commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Strips anything from the first '(' and trims, so a version name such as "5.2.1 (beta)"
	 * yields "5.2.1".
	 */
	public String getApplicationVersion() {
		String version = getVersionName();
		int sep = version.indexOf('(');
		if (sep != -1)
			version = version.substring(0, sep);
		return version.trim();
	}

	public String getVersionName() {
		try {
			return getApplicationContext().getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "1.0.0";
		}
	}

	/**
	 * Outside the push window a pull does nothing, not even registration.
	 */
	private void pull() {
		synchronized (this) {
			if (isVaildPushTime()) {
				register();
				PullTask task = new PullTask();
				task.execute();
			}
		}
	}

	/**
	 * 后台从服务器拉取推送消息
	 */
	class PullTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			// The locally stored revision is sent in the request; showPushMsg compares the
			// server's version against it to skip already seen batches.
			long localRevision = prefs.getLong("pushRevision", 0);
			if (uaBuilder == null) {
				uaBuilder = new UrlCommonInfoBuilder(PushService.this,
						DictSetting.VENDOR_DEFAULT_FILE,
						getApplicationVersion(), DictSetting.DICT_PRODUCT,
						PUSH_PREFS_FILENAME);
			}
			HttpGet get = new HttpGet(new StringBuilder(DictSetting.PUSH_URL)
					.append(localRevision).append(uaBuilder.getCommomMessage())
					.append("&app=10001").toString());

			try {
				HttpClient clnt = new DefaultHttpClient();
				apnSetting.setApn(clnt);
				HttpResponse rep = clnt.execute(get);
				String content = EntityUtils.toString(rep.getEntity());
				// Any network, status or parse failure yields null, which onPostExecute treats as
				// no message.
				return new JSONObject(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject obj) {
			if (obj != null) {
				showPushMsg(obj);
			}
			if(!wasStarted()) {
				killSelf();
			}
		}
	}

	/**
	 * Killing the process also ends any RegisterTask still running in it.
	 */
	private void killSelf() {
		this.stopSelf();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private boolean wasStarted() {
		return false;
	}

	/** 判断当前是否处于推送时段 */
	private boolean isVaildPushTime() {
		// With push_night set every hour is valid; otherwise an hour h is valid when beginTime <=
		// h < endTime, e.g. 8 to 21 with the defaults.
		if (!prefs.getBoolean("push_night", false)) {
			Calendar calendar = Calendar.getInstance();
			int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			if (currentHour < beginTime || currentHour >= endTime) {
				return false;
			}
		}
		return true;
	}

	/** true：开启; false：关闭 */
	private boolean isVaildPushType(String switchType) {
		boolean result = true;
		if ("push_update".equals(switchType)) {
			result = prefs.getBoolean("push_recommendation", result);
		} else if ("push_news".equals(switchType)) {
			result = prefs.getBoolean("push_article", result);
		} else if ("push_daily".equals(switchType)) {
			result = prefs.getBoolean("push_daily", result);
			if (result) {
				result = !prefs.getBoolean("traditional_index", false);
			}
		}
		return result;
	}

	public void showPushMsg(JSONObject obj) {
		Editor ed = prefs.edit();
		// A missing or smaller interval is raised to MIN_INTERVAL; for example "2g": 120000 or no
		// "2g" key both give 300,000 ms.
		interval2g = obj.optLong("2g") > MIN_INTERVAL ? obj.optLong("2g")
				: MIN_INTERVAL;
		interval3g = obj.optLong("3g") > MIN_INTERVAL ? obj.optLong("3g")
				: MIN_INTERVAL;
		intervalWifi = obj.optLong("wifi") > MIN_INTERVAL ? obj.optLong("wifi")
				: MIN_INTERVAL;
		// Both begin and end must parse for the push hours to be saved; otherwise the stored hours
		// are left as they were.
		try {
			beginTime = obj.getInt("begin");
			endTime = obj.getInt("end");
			ed.putInt("beginTime", beginTime).putInt("endTime", endTime);
		} catch (Exception e) {
		}
		ed.putLong("interval2g", interval2g).putLong("interval3g", interval3g)
				.putLong("intervalWifi", intervalWifi).commit();
		// Settings above are saved even outside the window, but messages are neither shown nor
		// marked as seen then.
		if (!isVaildPushTime()) {
			return;
		}
		// An unchanged version skips the whole message list; a new one is stored before any
		// message is processed.
		long newRevision = obj.optLong("version");
		if (prefs.getLong("pushRevision", 0) == newRevision) {
			return;
		} else {
			prefs.edit().putLong("pushRevision", newRevision).commit();
		}

		JSONArray array = obj.optJSONArray("message");
		if (array == null || array.length() == 0)
			return;

		for (int i = 0; i < array.length(); ++i) {
			JSONObject currentPush = array.optJSONObject(i);
			if (currentPush == null)
				continue;
			long pushTime = currentPush.optLong("time");
			String type = currentPush.optString("type");
			String url = currentPush.optString("url");
			if (type == null)
				continue;
			// Each type remembers its last push time under "<type>_time"; a message with the same
			// time as the stored one is skipped. The time is recorded before the switch check, so
			// a disabled type is still marked as seen.
			if (prefs.getLong(new StringBuilder(type).append("_time")
					.toString(), 0) == pushTime) {
				continue;
			} else {
				prefs.edit()
						.putLong(new StringBuilder(type).append("_time")
								.toString(), pushTime).commit();
				if (!isVaildPushType(type)) {
					continue;
				}
			}

			String alertTip = currentPush.optString("alert");
			String alertTitle = currentPush.optString("alert_title");
			// Accepts either alert_title or alert-title as the title key.
			if (TextUtils.isEmpty(alertTitle)) {
				alertTitle = currentPush.optString("alert-title");
			}
			Notification notification = new Notification();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.drawable.logo_push_small;
			notification.when = System.currentTimeMillis();

			Uri data;
			Intent intent = null;
			String title = "";
			if ("push_daily".equals(type)) {
				intent = new Intent(this, DictDemo.class);
				intent.setAction("com.youdao.intent.action.PUSH_DAILY");
				YDDict.YDDaily daily = new YDDict.YDDaily(currentPush);
				daily.filePath = "random";
				daily.lastShowTime = -System.currentTimeMillis();
				intent.putExtra("pushDaily", daily);
				title = getString(R.string.index_daily);
			} else if ("push_news".equals(type)) {
				if (TextUtils.isEmpty(url)) {
					intent = new Intent(this, DictDemo.class);
				} else {
					data = Uri.parse("dict://web?url="
							+ URLEncoder.encode(url));
					intent = new Intent(Intent.ACTION_VIEW, data);
					intent.putExtra("trans_js", true);
					intent.putExtra("push_type", "push_article");
				}
				title = getString(R.string.index_article);
			} else if ("push_update".equals(type)) {
				if (TextUtils.isEmpty(url)) {
					intent = new Intent(this, DictDemo.class);
				} else {
					data = Uri.parse("dict://web?url="
							+ URLEncoder.encode(url));
					intent = new Intent(Intent.ACTION_VIEW, data);
					intent.putExtra("push_type",
							"push_recommendation");
				}
				title = getString(R.string.youdao_dict);
			} else if ("push_upversion".equals(type)) {
				if (TextUtils.isEmpty(url)) {
					intent = new Intent(this, DictDemo.class);
				} else {
					data = Uri.parse("dict://web?url="
							+ URLEncoder.encode(url));
					intent = new Intent(Intent.ACTION_VIEW, data);
					intent.putExtra("push_type", "push_update");
				}

				title = getString(R.string.push_update);
			} else {
				if (TextUtils.isEmpty(url)) {
					continue;
				} else {
					data = Uri.parse("dict://web?url="
							+ URLEncoder.encode(url));
					intent = new Intent(Intent.ACTION_VIEW, data);
					intent.putExtra("push_type", "push_other");
				}
				title = getString(R.string.youdao_dict);
			}
			// The push time truncated to int serves as both the PendingIntent request code and the
			// notification id, so two messages with equal truncated times replace each other.
			int reqCode = (int) pushTime;
			PendingIntent pi = PendingIntent.getActivity(this, reqCode,
					intent, 0);
			// A server-supplied title overrides the per-type default title.
			if (!TextUtils.isEmpty(alertTitle)) {
				title = alertTitle;
			}
			notification.setLatestEventInfo(PushService.this, title,
					alertTip, pi);
			if (mNotifMan == null) {
				mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			}
			mNotifMan.notify(reqCode, notification);
		}
	}

	private NetworkStatus getNetworkStatus() {
		NetworkInfo info = mConnMan.getActiveNetworkInfo();
		if (info == null)
			return NetworkStatus.NONE;
		// Wifi maps to WIFI; mobile maps by subtype, with EDGE and GPRS as 2G, an unknown subtype
		// as UNKNOWN and any other subtype as 3G. Every other connection type is UNKNOWN, which
		// getInterval treats like 2G.
		switch (info.getType()) {
		case android.net.ConnectivityManager.TYPE_WIFI:
			return NetworkStatus.WIFI;
		case android.net.ConnectivityManager.TYPE_MOBILE:
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return NetworkStatus.UNKNOWN;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return NetworkStatus._2G;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return NetworkStatus._2G;
			default:
				return NetworkStatus._3G;
			}
		default:
			return NetworkStatus.UNKNOWN;
		}
	}

	/**
	 * Reports whether the active network is connected; no network info counts as unavailable.
	 */
	private boolean isNetworkAvailable() {
		NetworkInfo info = mConnMan.getActiveNetworkInfo();
		if (info == null)
			return false;
		return info.isConnected();
	}
}
