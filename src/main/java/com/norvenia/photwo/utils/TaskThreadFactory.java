/*
 * Creates worker threads with numbered names for the task thread pool.
 */
package com.norvenia.photwo.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class TaskThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        // The counter starts at 1, so threads are named "AsyncTask #1", "AsyncTask #2" and so on.
        return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
    }
}
