/*
 * Robolectric tests that run the app against the test server named by the dict.server system
 * property. They cover updates being offered, downloaded, installed and ignored; events and crash
 * reports being sent; and the NPS survey score. get() both reads the server's state and changes
 * it: /_update?version= is followed by the version the server then offers, and /_stats returns
 * what statistics have reached it. settings() and click() open the settings screen from DictDemo's
 * menu and press a preference by its key, as a user would. The offered version is server state
 * that all tests share, so the update test always puts it back to 3.6.0.
 */
package com.youdao.dict;

import static com.youdao.dict.DictTabTest.startApp;
import static com.youdao.dict.DictTabTest.waitFor;
import static com.youdao.dict.OnlineLookupTest.serverRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.youdao.dict.activity.NPSActivity;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.updator.YNoteBundleUpdateDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class UpdateStatsTest {

    /**
     * Fetches a server path and returns the body as one string. The delimiter \A matches only at
     * the start of input, so Scanner gives the whole stream as a single token, and an empty body
     * gives "". StatisticsRulesTest also imports this method statically.
     */
    public static String get(String path) throws Exception {
        InputStream in = new URL(System.getProperty("dict.server") + path).openStream();
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Selecting SettingMenu must make DictDemo start an activity; that intent is then used to
     * build and set up a real DictSetting. If the menu starts nothing, getNextStartedActivity is
     * null.
     */
    private static DictSetting settings(DictDemo demo) {
        demo.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.SettingMenu));
        return Robolectric.buildActivity(DictSetting.class,
                shadowOf((android.app.Activity) demo).getNextStartedActivity()).setup().get();
    }

    /**
     * Calls the same handler a tap would reach. The key must name a preference on the settings
     * screen.
     */
    private static void click(DictSetting settings, String key) {
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(key));
    }

    /** The next dialog that shows buttons (the updater builds its dialogs on its own thread). */
    private static AlertDialog waitForDialog(AlertDialog before) throws Exception {
        // The identity check against before keeps an older dialog from counting. getButton stays
        // null until the dialog has been created, so this also waits for the dialog to be shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalledOrIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DictSetting settings = settings(startApp());
        get("/_update?version=3.6.0");
        // The server was just set to offer 3.6.0, so a manual check must end in the
        // dict_update_sucess_tip toast rather than in an offer dialog.
        click(settings, "check_update");
        waitFor(() -> app.getString(R.string.dict_update_sucess_tip).equals(ShadowToast.getTextOfLatestToast()));
        // The finally block puts the server back to 3.6.0 even when an assertion fails, because
        // later tests share the server.
        try {
            get("/_update?version=3.7.0");
            // The dialog that is current before the click, which may be null, lets waitForDialog
            // accept only a newer one.
            AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
            click(settings, "check_update");
            AlertDialog offer = waitForDialog(before);
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent download = null;
            // Polls up to 100 times at 50 ms each, about 5 s. Each round idles the main looper so
            // posted work runs, then drains every started service and keeps only the download
            // service's intent. If none arrives, download stays null and the next line fails.
            for (int n = 0; n < 100 && download == null; n++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
                    if (YNoteBundleUpdateDownloadService.class.getName().equals(i.getComponent().getClassName())) {
                        download = i;
                    }
                }
            }
            // The offered download must point at the server's /download/dict.apk.
            assertTrue(download.getStringExtra("dict-direct-url").endsWith("/download/dict.apk"));
            // Robolectric records a started service but does not run it, so the test creates the
            // service and delivers the intent itself (flags 0, startId 1).
            Robolectric.buildService(YNoteBundleUpdateDownloadService.class, download).create().startCommand(0, 1);
            Intent install = null;
            // The same 5 s polling, this time for the ACTION_VIEW activity that hands the file to
            // the package installer; other started activities are skipped.
            for (int i = 0; i < 100 && install == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                    install = next;
                }
            }
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer's data path must be a real file that opens as a zip holding
            // version.txt, the archive the server sent.
            ZipFile apk = new ZipFile(new File(install.getData().getPath()));
            assertTrue(apk.getEntry("version.txt") != null);
            apk.close();

            // Checks again by calling the application directly. The awaited dialog is a new one
            // whose neutral button is visible, and pressing that button must store 3.7.0 under
            // ignored_ver.
            DictApplication.getInstance().setNotifyNoUpdates(false);
            DictApplication.getInstance().checkUpdates(settings, false);
            // The check against offer keeps the first offer dialog, which also has buttons, from
            // matching.
            waitFor(() -> ShadowDialog.getLatestDialog() != offer
                    && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL) != null
                    && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == android.view.View.VISIBLE);
            AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
            second.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            // The preference is written after the click has been handled, so the test waits for it
            // instead of reading it once.
            waitFor(() -> "3.7.0".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("ignored_ver", null)));
            assertTrue(DictApplication.getInstance().isVerionIgnored("3.7.0"));
            // Versions are compared by their numbers: 3.10.0 is newer than 3.6.0 and 3.7.0.
            get("/_update?version=3.10.0");
            click(settings, "check_update");
            // Ignoring 3.7.0 must not hide 3.10.0. A plain string comparison would rank "3.10.0"
            // below "3.6.0", because '1' sorts before '6'.
            waitForDialog(second);
        } finally {
            get("/_update?version=3.6.0");
        }
    }

    @Test
    public void eventsAndCrashReportsReachTheServerAndTheCountersGoWithTheIndexUpdate() throws Exception {
        startApp();
        // (?s) lets .* run across the log's lines, while [^\n]* keeps keyfrom and StatDuration on
        // the same line, that is, in one /index/update request.
        waitFor(() -> serverRequests().matches("(?s).*/index/update\\?&keyfrom=[^\n]*&StatDuration=.*"));
        File report = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash_report");
        // What stands behind the app's handler here (on a device the system ends the process).
        ReflectionHelpers.setField(DictApplication.CrashHandler.getInstance(), "mDefaultHandler",
                (Thread.UncaughtExceptionHandler) (thread, e) -> { });
        // Called directly on the test thread. The handler must write crash_report before it passes
        // the throwable on to the replaced default handler.
        DictApplication.CrashHandler.getInstance().uncaughtException(Thread.currentThread(),
                new IllegalStateException("crash for the report"));
        assertTrue(report.exists());
        // Running init again, as at app start, must pick up the pending report: by the end its
        // text must reach /_stats and the file must be gone.
        DictApplication.CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        // Seventeen events reach the point at which StatisticsRulesTest shows a store sending: it
        // holds 16 rows and sends on the 17th.
        for (int i = 0; i < 17; i++) {
            Stats.doEventStatistics("test_event_" + i, "");
        }
        // Both strings must appear, the first event and the crash message, so events and the crash
        // report have both been sent.
        waitFor(() -> get("/_stats").contains("test_event_0") && get("/_stats").contains("crash for the report"));
        assertTrue(!report.exists());
    }

    @Test
    public void theSurveySendsTheChosenScore() throws Exception {
        DictSetting settings = settings(startApp());
        // The nps preference must start NPSActivity, which is built from the intent that settings
        // started.
        click(settings, "nps");
        NPSActivity nps = Robolectric.buildActivity(NPSActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = (ListView) nps.findViewById(R.id.list);
        assertEquals(12, list.getCount());
        // Submitting before any row is chosen must give the nps_check_msg toast.
        nps.onClick(nps.findViewById(R.id.submit));
        assertEquals(nps.getString(R.string.nps_check_msg), ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(2);
        nps.onClick(nps.findViewById(R.id.submit));
        waitFor(() -> nps.getString(R.string.nps_succeed).equals(ShadowToast.getTextOfLatestToast()));
        // Choosing position 2 must send score 8, with the parameters in this order in the logged
        // request.
        assertTrue(serverRequests().contains("/requestlog?c=MOBILE_DICT_NPS&nps=8&keyfrom="));
    }
}
