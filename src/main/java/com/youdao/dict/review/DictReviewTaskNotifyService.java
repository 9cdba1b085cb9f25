/*
 * Counts the words due for review on a timer, shows a notification when inside the allowed hours
 * and broadcasts the count. Each START_SERVICE run sets the next alarm, then checks the notes,
 * then stops the service and kills its process. The alarm targets this same service with
 * START_SERVICE, so it restarts the cycle. Outside the allowed hours the alarm moves to the start
 * of the next window rather than five minutes ahead. STOP_SERVICE cancels the alarm, and
 * stopService also removes the notification.
 */
package com.youdao.dict.review;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.youdao.dict.DictApplication;
import com.youdao.dict.backend.PushService;
import com.youdao.dict.common.utils.L;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DictReviewTaskNotifyService extends Service {

  static String STOP_SERVICE = "STOP_SERVICE";
  static String START_SERVICE = "START_SERVICE";

  private PendingIntent alarmIntent;
  ReviewEventNotifier notifier;

  public DictReviewTaskNotifyService() {
    super();
  }

  private void checkNotes() {
    ReviewPlanDataBaseOperator dataBase = new ReviewPlanDataBaseOperator(
        DictApplication.getInstance().getApplicationContext());
    // The count is read and the database closed before notifying, so the connection is not held
    // during the rest of the run.
    int numberResult = dataBase.getNeedToReviewCount();
    dataBase.closeDataBase();

    // The notification respects the push window, but the broadcast below always goes out, so
    // listeners still get the new count.
    if (isVaildPushTime()) {
      notifier.showReviewNotify(numberResult);
    }
    Intent broadCastIntent = new Intent();
    broadCastIntent.putExtra("count", numberResult);
    broadCastIntent.setAction("com.youdao.intent.action.UPDATE_REM_COUNT");
    sendBroadcast(broadCastIntent);

  }

  public static void dismissNotify(Context context) {
    NotificationManager mgr = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    // 3 is the id that showReviewNotify posts under.
    mgr.cancel(3);
  }

  private PendingIntent getAlarmIntent() {
    // Cached so that schedule and unSchedule use the same PendingIntent; cancel removes only
    // alarms whose intent matches.
    if (alarmIntent == null) {
      alarmIntent = PendingIntent.getService(this, 0, new Intent(this,
          DictReviewTaskNotifyService.class).setAction(START_SERVICE), 0);
    }
    return alarmIntent;
  }

  private AlarmManager getAlarmManager() {
    return (AlarmManager) getSystemService(ALARM_SERVICE);
  }

  private long getNextRunTime() {
    GregorianCalendar runDate = new GregorianCalendar();
    runDate.add(Calendar.MINUTE, 5);
    DateFormat fmt = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
    L.d(this,
        "Schedule, next run at " + fmt.format(runDate.getTime()));
    return runDate.getTimeInMillis();
  }

  /**
   * True when night pushes are allowed, or when the current hour is in [beginTime, endTime).
   */
  private boolean isVaildPushTime() {
    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(DictReviewTaskNotifyService.this);
    boolean ignoreTime = preferences.getBoolean("push_night", false);
    if (ignoreTime) {
      return true;
    } else {
      int hour_of_day = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
      if (hour_of_day < PushService.beginTime
          || hour_of_day >= PushService.endTime)
        return false;
    }
    return true;
  }

  private void killSelf() {
    this.stopSelf();
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  private void schedule() {
    // cancel current
    unSchedule();
    PendingIntent pendingIntent = getAlarmIntent();
    // Outside the window, the next run goes to beginTime, either the same day when it is earlier
    // than that or the next day when it is at or after endTime. It then adds 0 to 599 random
    // seconds, and the seconds field of the current time is kept.
    if (!isVaildPushTime()) {
      Calendar runDate = Calendar.getInstance();
      if (runDate.get(Calendar.HOUR_OF_DAY) >= PushService.endTime) {
        runDate.add(Calendar.DAY_OF_YEAR, 1);
      }
      runDate.set(Calendar.HOUR_OF_DAY, PushService.beginTime);
      runDate.set(Calendar.MINUTE, 0);
      runDate.add(Calendar.SECOND, (int) (Math.random() * 600));
      AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
      alarmMgr.set(AlarmManager.RTC_WAKEUP, runDate.getTimeInMillis(),
          pendingIntent);
      return;
    }

    AlarmManager alarmMgr = getAlarmManager();
    long nextRunTime = getNextRunTime();

    alarmMgr.set(AlarmManager.RTC_WAKEUP, nextRunTime, pendingIntent);

  }

  public static void startService(Context context) {
    Intent intent = new Intent(context, DictReviewTaskNotifyService.class);
    intent.setAction(START_SERVICE);
    context.startService(intent);
  }

  public static void stopService(Context context) {
    Intent intent = new Intent(context, DictReviewTaskNotifyService.class);
    intent.setAction(STOP_SERVICE);
    // The stop request goes through onStart, so unSchedule cancels the alarm from inside the
    // service.
    context.startService(intent);
    dismissNotify(context);
  }

  private void unSchedule() {
    AlarmManager alarmMgr = getAlarmManager();
    PendingIntent pendingIntent = getAlarmIntent();
    alarmMgr.cancel(pendingIntent);
  }

  @Override
  public IBinder onBind(Intent arg0) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    notifier = new ReviewEventNotifier(getApplicationContext());
    L.d(this, "onCreate");
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    // schedule runs before killSelf, so the next alarm is already set when the process ends.
    if (START_SERVICE.equals(intent.getAction())) {
      schedule();
      checkNotes();
      killSelf();
    } else if (STOP_SERVICE.equals(intent.getAction())) {
      unSchedule();
      killSelf();
    }
  }

}
