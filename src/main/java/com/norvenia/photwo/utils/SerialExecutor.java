/*
 * Runs submitted tasks one at a time on AsyncTask's shared thread pool. Serial priority tasks and
 * all other tasks go into two queues. Each wrapper calls scheduleNext when it finishes, which
 * starts the next task.
 */
package com.norvenia.photwo.utils;

import java.util.concurrent.Executor;

class SerialExecutor implements Executor {
    final ArrayDeque<Runnable> normalTasks = new ArrayDeque<Runnable>();
    final ArrayDeque<Runnable> priorityTasks = new ArrayDeque<Runnable>();
    Runnable activeRunnable;

    protected synchronized void scheduleNext() {
        // The normal queue is drained first; priority tasks start only when no normal task is
        // waiting.
        if((activeRunnable = normalTasks.poll()) != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(activeRunnable);
        } else if((activeRunnable = priorityTasks.poll()) != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(activeRunnable);
        }
    }

    @Override
    public synchronized void execute(Runnable r) {
        if(r instanceof PriorityFutureTask && ((PriorityFutureTask) r).isSerial) {
            priorityTasks.offer(new PriorityRunnable(this, r));
        } else {
            normalTasks.offer(new SerialRunnable(this, r));
        }
        // A task is started here only when nothing is running; otherwise the running task's
        // wrapper starts the next one when it finishes.
        if (activeRunnable == null) {
            scheduleNext();
        }
    }
}
