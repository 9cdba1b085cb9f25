/*
 * Hands out the looper of one lazily started HandlerThread that all callers share. It is
 * synchronized so concurrent first calls start only one thread, and getLooper waits until that
 * thread's looper exists.
 */
package com.youdao.dict.common.utils;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * One background thread for the life of the process, started when first asked for.
 */
public class Daemon {
    private static HandlerThread thread;

    public static synchronized Looper looper() {
        if (thread == null) {
            thread = new HandlerThread("daemon");
            thread.start();
        }
        return thread.getLooper();
    }
}
