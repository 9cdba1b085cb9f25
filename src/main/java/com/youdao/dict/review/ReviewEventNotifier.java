/*
 * Posts and cancels the app's status-bar notifications: a fixed quick-lookup entry under id 1 and
 * a review reminder under id 3. Both read the default shared preferences at call time, so changes
 * to quick_query or choose_notes_remind_type take effect on the next call.
 */
package com.youdao.dict.review;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.youdao.dict.R;
import com.youdao.dict.activity.DictReviewPlayer;
import com.youdao.dict.activity.QuickDictActivity;
import com.youdao.dict.common.utils.Util;

public class ReviewEventNotifier {

  private Context ct;
  NotificationManager notificationManager;
  SharedPreferences sharedPref;

  public static final String NUMBER_TO_REVIEW = "numer_to_review";

  public ReviewEventNotifier(Context context) {
    this.ct = context;
    notificationManager = (NotificationManager) ct
        .getSystemService(Context.NOTIFICATION_SERVICE);
    sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
  }

  private boolean hasQuickDict() {
    return sharedPref.getBoolean("quick_query", true);
  }

  /**
   * Only "off" hides reminders; any other value, including the default "normal", shows them.
   */
  public boolean needShowNotify() {
    String value = sharedPref.getString("choose_notes_remind_type", "normal");
    if ("off".equals(value)) {
      return false;
    }
    return true;
  }

  /**
   * Only "sound" adds sound on top of the lights.
   */
  public boolean needSoundNotify() {
    String value = sharedPref.getString("choose_notes_remind_type", "normal");
    if ("sound".equals(value))
      return true;
    return false;
  }

  public void showQuickDictNotify() {
    if (hasQuickDict()) {
      Notification notification = new Notification(R.drawable.logo_small, "",
          System.currentTimeMillis());
      Intent notificationIntent = new Intent(ct, QuickDictActivity.class);
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      PendingIntent contentIntent = PendingIntent.getActivity(ct, 0,
          notificationIntent, 0);
      notification.setLatestEventInfo(ct, Util.getString(R.string.app_name),
          Util.getString(R.string.quick_dict_setting_info), contentIntent);
      notificationManager.notify(1, notification);
    } else {
      // Turning the setting off removes an entry that was already posted.
      notificationManager.cancel(1);
    }
  }

  public void showReviewNotify(int count) {
    // A count of zero or less, or reminders turned off, cancels any existing reminder instead.
    if (count > 0 && needShowNotify()) {
      Notification notification = new Notification(R.drawable.logo_push_small,
          "", System.currentTimeMillis());
      notification.defaults = Notification.DEFAULT_LIGHTS;
      // The flags are assigned, not or-ed, so FLAG_AUTO_CANCEL is the only flag, and the
      // notification clears when tapped.
      notification.flags = Notification.FLAG_AUTO_CANCEL;
      if (needSoundNotify())
        notification.defaults |= Notification.DEFAULT_SOUND;
      notification.number = count;

      Intent notificationIntent = new Intent(ct, DictReviewPlayer.class);
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      notificationIntent.putExtra(NUMBER_TO_REVIEW, count);
      // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
      // opened screen gets the latest count.
      PendingIntent contentIntent = PendingIntent.getActivity(ct, 0,
          notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      notification.setLatestEventInfo(ct, String.format(
          Util.getString(R.string.num_to_remeber_format), count), "点击可以开始复习", contentIntent);
      notificationManager.notify(3, notification);
    } else
      notificationManager.cancel(3);
  }
}
