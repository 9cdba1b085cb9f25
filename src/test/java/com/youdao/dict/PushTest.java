/*
 * Tests the push-message service. One test goes through the whole chain: the settings screen
 * starts PushService with its preferences, a connectivity broadcast to AwakeReceiver starts a boot
 * that registers with the test server, and a pull turns queued messages into notifications. The
 * other test calls showPushMsg directly to check the time window, the preference switches and
 * repeats. addMessages writes to the server's queue and reports the registered devices.
 * Notification IDs are the messages' time values, which is how the tests find each one.
 */
package com.youdao.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;

import com.youdao.dict.activity.PushPreferenceActivity;
import com.youdao.dict.backend.AwakeReceiver;
import com.youdao.dict.backend.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Adds messages to the replacement server's queue; answers with the registered devices. */
    static String addMessages(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dict.server") + "/_push").openConnection();
        // Writing to the output stream makes this a POST of the JSON body.
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes("UTF-8"));
        }
        Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        // An empty reply yields an empty string instead of a token.
        return s.hasNext() ? s.next() : "";
    }

    private static Intent start(Class<?> service, String action) {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(app, service).setAction(action);
    }

    @Test
    public void theChoicesReachTheServiceWhichRegistersAndShowsEachKindOfMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<PushPreferenceActivity> settings = Robolectric.buildActivity(PushPreferenceActivity.class).setup();
        ((CheckBoxPreference) settings.get().findPreference("push_night")).setChecked(true);
        // Pausing the settings screen sends the changed choices to the service, and the loop skips
        // any other services started before it.
        settings.pause();
        Intent prefs = shadowOf(app).getNextStartedService();
        while (prefs != null && !"UPDATE_PREFS".equals(prefs.getAction())) {
            prefs = shadowOf(app).getNextStartedService();
        }
        assertEquals("UPDATE_PREFS", prefs.getAction());
        Robolectric.buildService(PushService.class, prefs).create().startCommand(0, 1);

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A connected Wi-Fi broadcast makes the receiver start the service with BOOT.
        new AwakeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        Intent boot = shadowOf(app).getNextStartedService();
        while (boot != null && !"BOOT".equals(boot.getAction())) {
            boot = shadowOf(app).getNextStartedService();
        }
        assertEquals("BOOT", boot.getAction());
        Robolectric.buildService(PushService.class, boot).create().startCommand(0, 2);
        // The registration is polled up to 100 times at 50 ms, about five seconds; posting "[]"
        // adds no messages and only reads the devices.
        for (int i = 0; i < 100 && !addMessages("[]").contains("push_daily"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The registration lists the enabled message types joined by |.
        assertTrue(addMessages("[]").contains("push_upversion|push_daily|push_news|push_update"));

        // Times are seconds from now, one apart, so each message has its own notification ID from
        // t to t+3.
        long t = System.currentTimeMillis() / 1000;
        addMessages("[{\"time\":" + t + ",\"type\":\"push_daily\",\"alert\":\"Good morning\",\"sent\":\"Good morning\",\"tran\":\"早上好\",\"date\":\"2026-12-14\"},"
                + "{\"time\":" + (t + 1) + ",\"type\":\"push_news\",\"url\":\"http://news.example/a\",\"alert\":\"News\"},"
                + "{\"time\":" + (t + 2) + ",\"type\":\"push_update\",\"url\":\"http://app.example/b\",\"alert\":\"New\"},"
                + "{\"time\":" + (t + 3) + ",\"type\":\"push_upversion\",\"alert\":\"Version\"}]");
        Robolectric.buildService(PushService.class, start(PushService.class, "PULL")).create().startCommand(0, 3);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().size() < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Map<Integer, Intent> opens = new HashMap<Integer, Intent>();
        for (int i = 0; i < 4; i++) {
            // Each notification's content intent is looked up by its time and keyed by offset 0 to
            // 3.
            opens.put(i, shadowOf(shadowOf(nm).getNotification((int) (t + i)).contentIntent).getSavedIntent());
        }
        assertEquals(DictDemo.PUSH_DAILY, opens.get(0).getAction());
        assertEquals("dict://web?url=http%3A%2F%2Fnews.example%2Fa", opens.get(1).getDataString());
        assertEquals("push_recommendation", opens.get(2).getStringExtra("push_type"));
        assertEquals(DictDemo.class.getName(), opens.get(3).getComponent().getClassName());
        assertTrue(shadowOf(shadowOf(nm).getNotification((int) (t + 3))).getContentTitle().toString()
                .contains("new version"));
        // The string replace gives "com.youdao.dict.activity.YDWebActivity", the activity the news
        // link must resolve to.
        assertEquals(".activity.YDWebActivity".replace(".activity", "com.youdao.dict.activity"),
                app.getPackageManager().resolveActivity(opens.get(1), 0).activityInfo.name);
    }

    @Test
    public void messagesOutsideTheWindowOrAlreadySeenOrSwitchedOffAreNotShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // push_article is switched off before the service is created, and it applies to all four
        // messages below.
        app.getSharedPreferences(PushService.PUSH_PREFS_FILENAME, 0).edit().putBoolean("push_article", false).commit();
        PushService push = Robolectric.buildService(PushService.class).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        String messages = "\"message\":[{\"time\":10,\"type\":\"push_upversion\"},"
                + "{\"time\":11,\"type\":\"push_news\",\"url\":\"http://n.example\"},"
                + "{\"time\":12,\"type\":\"other\"},{\"time\":13,\"type\":\"other\",\"url\":\"http://o.example\"}]";
        // A window one to two hours after the current hour excludes now, so nothing is shown.
        push.showPushMsg(new org.json.JSONObject("{\"begin\":" + (hour + 1) + ",\"end\":" + (hour + 2)
                + ",\"version\":1," + messages + "}"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        push.showPushMsg(new org.json.JSONObject("{\"begin\":0,\"end\":24,\"version\":1," + messages + "}"));
        // With the whole day allowed, two of the four messages appear, one being the url-bearing
        // message of type "other" with ID 13.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        assertEquals("push_other", shadowOf(shadowOf(nm).getNotification(13).contentIntent).getSavedIntent()
                .getStringExtra("push_type"));
        push.showPushMsg(new org.json.JSONObject("{\"begin\":0,\"end\":24,\"version\":2,"
                + "\"message\":[{\"time\":10,\"type\":\"push_upversion\"},{\"time\":14,\"type\":\"push_upversion\"}]}"));
        // Under version 2, time 10 was already shown, so only time 14 adds a notification.
        assertEquals(3, shadowOf(nm).getAllNotifications().size());
        push.showPushMsg(new org.json.JSONObject("{\"begin\":0,\"end\":24,\"version\":2,"
                + "\"message\":[{\"time\":15,\"type\":\"push_upversion\"}]}"));
        // Another upgrade message for the same version 2, with a new time, adds nothing.
        assertEquals(3, shadowOf(nm).getAllNotifications().size());
    }
}
