/*
 * Checks that AsyncTask runs doInBackground on another thread and delivers onProgressUpdate and
 * onPostExecute on the main thread. It also checks that a task cancelled while working delivers
 * neither. Both tests collect callbacks into a list and then drive Robolectric's main looper by
 * hand, because deliveries posted to the main thread only run when that looper is idled. So each
 * test starts the task, idles the looper until the expected entries arrive, then asserts.
 */
package com.norvenia.photwo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AsyncTaskTest {

    // Runs the main looper until the condition holds, for at most 5 s.
    private static void idleUntil(List<String> calls, int size) throws InterruptedException {
        // The deadline stops a task that never posts from hanging the test; the caller's asserts
        // then fail on the short list.
        long end = System.currentTimeMillis() + 5000;
        while (calls.size() < size && System.currentTimeMillis() < end) {
            // Idling runs the messages posted so far, and the sleep gives the worker time to post
            // more before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void worksInBackgroundAndDeliversProgressAndResultOnMainThread() throws Exception {
        // Callbacks compare against this thread to tag " on main", so the expected strings prove
        // they ran on the test's own thread.
        final Thread main = Thread.currentThread();
        final List<String> calls = new ArrayList<String>();
        // A one-element array lets the anonymous class store the worker thread, since it can only
        // capture final locals.
        final Thread[] worker = new Thread[1];
        new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                worker[0] = Thread.currentThread();
                // With the argument 10 this publishes 5, which gives the entry "progress 5".
                publishProgress(params[0] / 2);
                return "result " + params[0];
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                calls.add("progress " + values[0] + (Thread.currentThread() == main ? " on main" : ""));
            }

            @Override
            protected void onPostExecute(String result) {
                calls.add(result + (Thread.currentThread() == main ? " on main" : ""));
            }
        }.execute(10);

        // Two entries are expected: one progress and one result.
        idleUntil(calls, 2);
        assertNotSame(main, worker[0]);
        // The order in the list shows that progress arrives before the result.
        assertEquals("[progress 5 on main, result 10 on main]", calls.toString());
    }

    @Test
    public void cancelledTaskGetsNoProgressOrResult() throws Exception {
        // Three latches: started shows the work is running, release holds the worker until after
        // cancel, and finished shows it has published and is about to return.
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);
        final List<String> calls = new ArrayList<String>();
        AsyncTask<Void, String, String> task = new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {
                started.countDown();
                try {
                    // The timeout bounds the wait if the test fails before it counts down release.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                // This is published after cancel, so the task must drop it.
                publishProgress("late progress");
                finished.countDown();
                return "late result";
            }

            @Override
            protected void onProgressUpdate(String... values) {
                calls.add(values[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                calls.add(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        assertTrue(started.await(5, TimeUnit.SECONDS));
        // False means no interrupt, so the worker runs on to its end.
        task.cancel(false);
        release.countDown();
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        // The pause gives the worker time to post its result before the looper is idled, so a
        // wrongly delivered result would show up in the list.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(task.isCancelled());
        // Neither the late progress nor the late result may reach the list.
        assertEquals(0, calls.size());
    }
}
