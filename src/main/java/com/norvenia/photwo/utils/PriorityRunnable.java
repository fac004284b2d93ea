/*
 * Wraps a task queued by SerialExecutor so that the executor starts its next queued task when this
 * one ends.
 */
package com.norvenia.photwo.utils;

class PriorityRunnable implements Runnable {
    final SerialExecutor executor;
    final Runnable runnable;

    PriorityRunnable(SerialExecutor executor, Runnable runnable) {
        this.executor = executor;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } finally {
            // This runs in finally, so a task that throws still lets the queue advance.
            executor.scheduleNext();
        }
    }
}
