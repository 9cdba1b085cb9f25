/*
 * Exercises the settings screen and the app's first start: preference changes, the clipboard
 * watcher service and its floating result, the shortcut install and the about page, then the
 * licence dialog and the guide. Activities and services are built from the intents the app itself
 * started, read back through Robolectric shadows, so each step follows the app's own routing.
 * clipboardWatcherAction reports whether the app last asked ClipboardWatcher to start or stop.
 */
package com.youdao.dict;

import static com.youdao.dict.DictTabTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.youdao.dict.activity.DictGuideActivity;
import com.youdao.dict.activity.DictSplashActivity;
import com.youdao.dict.activity.InfoActivity;
import com.youdao.dict.backend.LaunchServiceActivity;
import com.youdao.dict.activity.MainDictActivity;
import com.youdao.dict.backend.ClipboardWatcher;
import com.youdao.dict.widget.ClipboardResult;
import com.youdao.dict.widget.DictWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The action of the last start of the clipboard watcher that the app asked for. */
    static String clipboardWatcherAction() {
        // Drains the queue of started services, so each call sees only the starts made since the
        // previous drain. A later ClipboardWatcher start overwrites an earlier one, and null means
        // none was asked for.
        String action = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            if (ClipboardWatcher.class.getName().equals(i.getComponent().getClassName())) {
                action = i.getAction();
            }
        }
        return action;
    }

    @Test
    public void theMenuOpensTheSettingsAndAChangedSettingTakesEffect() {
        DictDemo demo = startApp();
        demo.onOptionsItemSelected(new RoboMenuItem(R.id.SettingMenu));
        // The settings screen is built from the intent the menu item started.
        DictSetting settings = Robolectric.buildActivity(DictSetting.class,
                shadowOf((android.app.Activity) demo).getNextStartedActivity()).setup().get();
        ((ListPreference) settings.findPreference("font_size")).setValue("LARGER");
        ((ListPreference) settings.findPreference("choose_query_type")).setValue("1");
        // The LARGER value of font_size is read back by DictSetting.getTextSize as the WebView
        // text size. A choose_query_type of "1" turns off web-first lookup.
        assertEquals(WebSettings.TextSize.LARGER, DictSetting.getTextSize(demo));
        assertEquals(false, DictApplication.getInstance().isQueryWebFirst());
        ((android.preference.CheckBoxPreference) settings.findPreference("clipboard_watcher")).setChecked(false);
        // Unchecking the preference asks for ClipboardWatcher with the STOP action.
        assertEquals("STOP", clipboardWatcherAction());
        assertNotNull(settings.findPreference("note_rem_plan_limit"));
        // Idling the main looper lets the preference list build its rows before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView rows = settings.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getItemAtPosition(i) == settings.findPreference("clipboard_watcher")) {
                // The row is matched by its Preference object. A long click on it opens a dialog
                // whose positive button installs a shortcut.
                rows.getOnItemLongClickListener().onItemLongClick(rows, null, i, i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The last broadcast is the shortcut install, and its EXTRA_SHORTCUT_INTENT must resolve
        // to LaunchServiceActivity.
        Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(LaunchServiceActivity.class.getName(), demo.getPackageManager().resolveActivity(
                (Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT), 0).activityInfo.name);

        PreferenceScreen about = null;
        PreferenceScreen root = settings.getPreferenceScreen();
        // Each child of the root screen is cast to a PreferenceGroup and searched for the entry
        // titled about_menu. A later match overwrites an earlier one.
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            android.preference.PreferenceGroup group = (android.preference.PreferenceGroup) root.getPreference(i);
            for (int j = 0; j < group.getPreferenceCount(); j++) {
                if (settings.getString(R.string.about_menu).equals(group.getPreference(j).getTitle())) {
                    about = (PreferenceScreen) group.getPreference(j);
                }
            }
        }
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, about.getIntent()).setup().get();
        assertEquals(settings.getString(R.string.about_title),
                ((TextView) info.findViewById(R.id.info_title)).getText().toString());
        // The about text starts with the app name, a space, the version name and a line break.
        assertTrue(((TextView) info.findViewById(R.id.info_text)).getText().toString().startsWith(
                settings.getString(R.string.app_name) + " " + DictApplication.getInstance().getVersionName() + "\n"));
    }

    @Test
    public void theFirstStartAsksForTheLicenceThenShowsTheGuide() {
        DictSplashActivity splash = Robolectric.buildActivity(DictSplashActivity.class).setup().get();
        // Advancing one second of main-looper time lets the splash start the main window.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent main = shadowOf(splash).getNextStartedActivity();
        DictDemo declined = Robolectric.buildActivity(DictDemo.class, main).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(declined.isFinishing());

        // The same splash intent starts a second main window, which asks again. Accepting leads on
        // to the guide.
        DictDemo demo = Robolectric.buildActivity(DictDemo.class, main).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent guide = shadowOf((android.app.Activity) demo).getNextStartedActivity();
        assertEquals(DictGuideActivity.class.getName(), guide.getComponent().getClassName());
        DictGuideActivity guideScreen = Robolectric.buildActivity(DictGuideActivity.class, guide).setup().get();
        guideScreen.findViewById(R.id.btn_go_dict).performClick();
        assertTrue(guideScreen.isFinishing());
        // Leaving the guide asks for ClipboardWatcher with START.
        assertEquals("START", clipboardWatcherAction());
    }

    @Test
    public void theClipboardWatcherShowsACopiedWordAndItsTapOpensTheMainWindow() {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ClipboardWatcher> watcher = Robolectric.buildService(ClipboardWatcher.class,
                new Intent(app, ClipboardWatcher.class).setAction("START")).create().startCommand(0, 1);
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Started with START, the watcher posts its notification under id 2.
        assertNotNull(shadowOf(nm).getNotification(2));
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "world"));
        ClipboardResult result = null;
        // Runs at most 100 rounds. Each round advances the main looper 100 ms and sleeps 20 ms of
        // real time so background work can progress, about 10 s of looper time in all. The loop
        // stops once a ClipboardResult view has been added to the window manager.
        for (int i = 0; i < 100 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            SystemClock.sleep(20);
            for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
                if (v instanceof ClipboardResult) {
                    result = (ClipboardResult) v;
                }
            }
        }
        assertEquals("world", ((TextView) result.findViewById(R.id.word)).getText().toString());
        assertTrue(((TextView) result.findViewById(R.id.trans)).getText().toString().contains("n. 世界"));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, act as a tap on the floating result.
        result.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        result.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent open = shadowOf(app).getNextStartedActivity();
        // The tap starts an activity with QUERY_DICT and the copied word as its query extra.
        assertEquals(DictDemo.QUERY_DICT, open.getAction());
        assertEquals("world", open.getStringExtra("query"));
    }
}
