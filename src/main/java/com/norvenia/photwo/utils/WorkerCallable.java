/*
 * Runs a task's background work on a pool thread and then posts the result.
 */
package com.norvenia.photwo.utils;

import android.os.Process;

class WorkerCallable extends TaskCallable {
    final AsyncTask task;

    WorkerCallable(AsyncTask task) {
        this.task = task;
    }

    @Override
    public Object call() {
        // The task is marked as invoked before the work starts, so the flag is set even if
        // doInBackground throws.
        task.taskInvoked.set(true);
        // The thread gets background priority so that it competes less with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return task.postResult(task.doInBackground(params));
    }
}
