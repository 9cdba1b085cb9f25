/*
 * Checks the app's quick lookup paths under Robolectric: an intent action, the notification posted
 * at start, the clipboard, the home-screen widget and the dictionary content provider. Each test
 * drives the real activity, widget or provider and then asserts on what Robolectric's shadows
 * recorded, such as loaded web data, posted notifications and started activities. The startApp,
 * page and waitFor helpers come from DictTabTest.
 */
package com.youdao.dict;

import static com.youdao.dict.DictTabTest.page;
import static com.youdao.dict.DictTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.youdao.dict.activity.QuickDictActivity;
import com.youdao.dict.appwidget.DictWidgetProvider;
import com.youdao.dict.widget.DictWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuickLookupTest {

    @Test
    public void theQuickLookupActionLooksTheWordUp() throws Exception {
        // Setting the package keeps resolution of the action inside this app. The query extra
        // carries the word to look up.
        Intent intent = new Intent("com.youdao.intent.action.QUERY_QUICK").putExtra("query", "tea")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving through the package manager checks that the manifest maps the action to
        // QuickDictActivity before the activity is built directly.
        assertEquals(QuickDictActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        QuickDictActivity quick = Robolectric.buildActivity(QuickDictActivity.class, intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final DictWebView result = (DictWebView) quick.findViewById(R.id.DictQueryResult);
        // The condition requires both parts: the web view must have been given data before its
        // page is read, and "n. 茶" is the definition expected for "tea".
        waitFor(() -> shadowOf(result).getLastLoadDataWithBaseURL() != null && page(result).contains("n. 茶"));
    }

    @Test
    public void theAppPostsTheQuickLookupNotificationAtStartWhileItsSettingIsOn() {
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        DictTabTest.startApp();
        // Notification id 1 must carry a content intent that opens QuickDictActivity.
        assertEquals(QuickDictActivity.class.getName(), shadowOf(shadowOf(nm).getNotification(1).contentIntent)
                .getSavedIntent().getComponent().getClassName());
        // commit writes synchronously, so the second start already sees quick_query switched off
        // and leaves id 1 empty.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("quick_query", false).commit();
        DictTabTest.startApp();
        assertEquals(null, shadowOf(nm).getNotification(1));
    }

    @Test
    public void theQuickLookupTakesTheCopiedWord() throws Exception {
        ((android.content.ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(
                android.content.Context.CLIPBOARD_SERVICE)).setText("world");
        // The clipboard is filled before the activity is built and no extra is passed, so setup
        // takes "world" into the query box.
        QuickDictActivity quick = Robolectric.buildActivity(QuickDictActivity.class).setup().get();
        assertEquals("world", ((android.widget.EditText) quick.findViewById(R.id.DictQueryBox)).getText().toString());
    }

    @Test
    public void theWidgetOpensTheQuickLookup() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // createWidget inflates dict_widget through DictWidgetProvider, so the click below runs
        // whatever the provider set on that view.
        int id = shadowOf(manager).createWidget(DictWidgetProvider.class, R.layout.dict_widget);
        View widget = shadowOf(manager).getViewFor(id);
        widget.findViewById(R.id.widget_dict_query).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QuickDictActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theProviderAnswersAWordWithItsDefinition() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.youdao.provider.dict/words"), null, "apple", null, null);
        assertTrue(c.moveToFirst());
        assertEquals("apple", c.getString(0));
        assertTrue(c.getString(1).contains("n. 苹果"));
        c.close();
    }
}
