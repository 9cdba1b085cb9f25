/*
 * Checks how StatisticsManager buffers and sends rows, how it closes, and the crash report size
 * rule. Sent rows are read back from the stats server with get("/_stats"). Rows pushed to a
 * manager are counted in its store sdb until a batch goes out. Because these results appear later,
 * the tests poll with waitUntil, and the closing test posts its own runnables to the manager's
 * handler to order its steps.
 */
package com.youdao.dict.statistics;

import static com.youdao.dict.UpdateStatsTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.youdao.dict.DictApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class StatisticsRulesTest {

    private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls up to 100 times, 50 ms apart, about five seconds in all; the final assert makes a
        // condition that never holds fail the test.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    @Test
    public void theSeventeenthRowSendsOneBatchOfAllRowsAndEmptiesTheStore() throws Exception {
        StatisticsManager manager = new StatisticsManager(RuntimeEnvironment.getApplication(), "rules");
        // Sixteen rows are only stored; the stats check shows none was sent yet.
        for (int i = 0; i < 16; i++) {
            manager.push("{\"action\":\"batch_rule_" + i + "\"}");
        }
        waitUntil(() -> manager.sdb.count() == 16);
        assertFalse(get("/_stats").contains("batch_rule_0"));
        manager.push("{\"action\":\"batch_rule_16\"}");
        waitUntil(() -> get("/_stats").contains("batch_rule_16"));
        String batch = null;
        // The last line naming any of these actions is taken as the batch; it must hold all 17,
        // and the store must then be empty.
        for (String line : get("/_stats").split("\n")) {
            if (line.contains("batch_rule_")) {
                batch = line;
            }
        }
        assertEquals(17, batch.split("batch_rule_").length - 1);
        waitUntil(() -> manager.sdb.count() == 0);
    }

    @Test
    public void aCrashReportOverTheSizeLimitIsDroppedUnsent() throws Exception {
        File report = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash_report");
        FileWriter w = new FileWriter(report);
        // Ten characters a line for 7000 lines gives 70,000 characters; after init the file is
        // gone, and after a forced send none of it reached the server.
        for (int i = 0; i < 7000; i++) {
            w.write("too_large\n");
        }
        w.close();
        DictApplication.CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        assertFalse(report.exists());
        Stats.force();
        Thread.sleep(500);
        assertFalse(get("/_stats").contains("too_large"));
    }

    @Test
    public void closingWhileARowWaitsStoresItFirstAndKeepsTheThreadRunning() throws Exception {
        StatisticsManager manager = new StatisticsManager(RuntimeEnvironment.getApplication(), "closing");
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // The handler is kept busy until busy is released, so push and close both happen while the
        // row still waits.
        manager.handler.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
            }
        });
        manager.push("{\"action\":\"closing_rule\"}");
        manager.close();
        busy.countDown();
        // Seeing done run within five seconds shows the handler still runs after close; the logs
        // table of the database named closing must then hold the one row.
        manager.handler.post(done::countDown);
        assertTrue(done.await(5, java.util.concurrent.TimeUnit.SECONDS));
        android.database.sqlite.SQLiteDatabase db = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase("closing", 0, null);
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "logs"));
        db.close();
    }
}
