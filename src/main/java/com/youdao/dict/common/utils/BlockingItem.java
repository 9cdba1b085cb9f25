/*
 * Holds at most one value handed from a producer to a consumer. put overwrites any unconsumed
 * value and wakes one waiter. take blocks until a non-null value arrives, while tryTake returns
 * null when a single wait of the given length times out. Both clear the slot, so each value is
 * consumed once.
 */
package com.youdao.dict.common.utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BlockingItem<T> {
    /**
     * Volatile so peek can read it without taking the lock.
     */
    private volatile T item;

    final Lock lock = new ReentrantLock();
    final Condition notEmpty = lock.newCondition();

    public T peek() {
        return item;
    }

    /**
     * Putting null clears the slot without signalling, so waiting takers keep waiting.
     */
    public void put(T albumArt) {
        lock.lock();
        try {
            this.item = albumArt;
            if (albumArt != null) {
                notEmpty.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    public T take() throws InterruptedException {
        lock.lock();
        try {
            while (item == null) {
                notEmpty.await();
            }
            T x = item;
            item = null;
            return x;
        } finally {
            lock.unlock();
        }
    }

    public T tryTake(long timeoutMills) throws InterruptedException {
        lock.lock();
        try {
            while (item == null) {
                boolean notTimeout = notEmpty.await(timeoutMills,
                        TimeUnit.MILLISECONDS);
                if (!notTimeout) {
                    return null;
                }
            }
            T x = item;
            item = null;
            return x;
        } finally {
            lock.unlock();
        }
    }
}
