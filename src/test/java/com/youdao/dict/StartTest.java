/*
 * Checks the cold start: the splash starts DictDemo after one second of looper time and finishes
 * itself, and the main window built from that intent sets up its tab host.
 */
package com.youdao.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.youdao.dict.activity.DictSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheMainWindow() {
        DictSplashActivity splash = Robolectric.buildActivity(DictSplashActivity.class).setup().get();
        // Advancing the main looper one second lets the splash's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DictDemo.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        DictDemo demo = Robolectric.buildActivity(DictDemo.class, next).setup().get();
        assertTrue(demo.getTabHost() != null);
    }
}
