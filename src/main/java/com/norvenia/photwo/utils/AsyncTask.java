package com.norvenia.photwo.utils;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's own copy of android.os.AsyncTask. doInBackground runs on a pool thread; progress and
 * the result come back on the main thread through TaskHandler. A cancelled task never gets
 * onPostExecute.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * At most 5 core threads and a queue of 10 tasks. Threads beyond 5, up to 128, start only once
     * the queue is full, and they end after 1 second idle. With 128 running and 10 queued, a
     * further task is rejected.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10), new TaskThreadFactory());

    // execute() runs tasks one at a time, in the order they were started.
    static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static TaskHandler handler;

    final AtomicBoolean taskInvoked = new AtomicBoolean();
    private final WorkerCallable worker;
    private final PriorityFutureTask<Result> future;

    @SuppressWarnings("unchecked")
    public AsyncTask() {
        worker = new WorkerCallable(this);
        future = new PriorityFutureTask<Result>(worker, false) {
        };
    }

    // The handler is bound to the main looper whichever thread creates the first task.
    private static synchronized TaskHandler getHandler() {
        if (handler == null) {
            handler = new TaskHandler(Looper.getMainLooper());
        }
        return handler;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Hands progress values to onProgressUpdate on the main thread; nothing is sent once the task
     * is cancelled.
     */
    protected final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            // What 2 marks a progress message and 1 a result (postResult), so TaskHandler can tell
            // them apart.
            getHandler().obtainMessage(2, new TaskResult<Progress>(this, values)).sendToTarget();
        }
    }

    @SuppressWarnings("unchecked")
    Result postResult(Result result) {
        getHandler().obtainMessage(1, new TaskResult<Result>(this, result)).sendToTarget();
        return result;
    }

    void finish(Result result) {
        // A cancel that lands after the result was posted still stops onPostExecute.
        if (!isCancelled()) {
            onPostExecute(result);
        }
    }

    public final boolean isCancelled() {
        return future.isCancelled();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        // Tasks started with execute() wait for each other; use
        // executeOnExecutor(THREAD_POOL_EXECUTOR, ...) to run in parallel.
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        // The params are stored before the future reaches the executor, so the worker sees them
        // when it runs.
        worker.params = params;
        executor.execute(future);
        return this;
    }
}
