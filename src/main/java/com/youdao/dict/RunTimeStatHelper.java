/*
 * Keeps a single shared start mark, so only one step can be timed at a time; calling start() again
 * moves the mark for every later end().
 */
package com.youdao.dict;

import com.youdao.dict.common.utils.L;

/**
 * Logs how long a step of the start took: start() marks the time, end(label) logs the time since.
 */
public class RunTimeStatHelper {
    private static long startTime;

    public static void start() {
        startTime = System.currentTimeMillis();
    }

    public static void end(String label) {
        L.d(RunTimeStatHelper.class, label + " took " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
