/*
 * Runs started intents one at a time on a private HandlerThread, and lets a caller cancel them. An
 * intent carrying the "INTERRUPT" extra clears the queue, interrupts the worker thread and stops
 * the service; any other intent is queued with its startId. Subclasses implement onHandleIntent
 * and call checkInterrupted at points where long work may stop. onCreate must run before onStart,
 * because onStart uses the looper and handler that onCreate builds.
 */
package com.norvenia.photwo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

public abstract class InterruptibleIntentService extends Service {
    private volatile Looper looper;
    private volatile ServiceHandler handler;
    private String threadName;
    private boolean redeliverIntent;

    /**
     * Reads the flag without clearing it, so later checks in the same task also throw.
     */
    public static void checkInterrupted() throws InterruptedException {
        if (Thread.currentThread().isInterrupted())
            throw new InterruptedException();
    }

    public InterruptibleIntentService(String name) {
        super();
        threadName = name;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // For example, the name "ResultProcessor" gives the thread name
        // "IntentService[ResultProcessor]".
        HandlerThread thread = new HandlerThread("IntentService[" + threadName + "]");
        thread.start();

        looper = thread.getLooper();
        handler = new ServiceHandler(this, looper);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the worker thread and drops any messages still queued.
        looper.quit();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null && intent.hasExtra("INTERRUPT")) {
            // drop queued intents and interrupt the one being handled
            handler.removeCallbacksAndMessages(null);
            // The interrupt does not stop running code by itself; onHandleIntent sees it only
            // through checkInterrupted or an interruptible blocking call.
            looper.getThread().interrupt();
            stopSelf();
        }
        else {
            Message msg = handler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            handler.sendMessage(msg);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // redeliverIntent is never assigned in this class, so it stays false and this returns
        // START_NOT_STICKY.
        return redeliverIntent ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    /**
     * Called on the worker thread for each queued intent.
     */
    protected abstract void onHandleIntent(Intent intent);

    /**
     * The interrupt arrives through onStart on the main thread and does not wait in the worker
     * queue.
     */
    public static void sendInterrupt(Context context, Class<? extends InterruptibleIntentService> cls){
        Intent intent = new Intent(context, cls);
        intent.putExtra("INTERRUPT", true);
        context.startService(intent);
    }

    private final class ServiceHandler extends Handler {
        private InterruptibleIntentService service;

        public ServiceHandler(InterruptibleIntentService intentService, Looper looper) {
            super(looper);
            service = intentService;
        }

        @Override
        public void handleMessage(Message msg) {
            service.onHandleIntent((Intent) msg.obj);
            // stopSelf(startId) stops the service only when no later start is pending, so queued
            // intents keep it alive.
            service.stopSelf(msg.arg1);
        }
    }
}
