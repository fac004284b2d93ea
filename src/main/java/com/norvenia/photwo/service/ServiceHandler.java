/*
 * Handles one queued start on the looper's thread: msg.obj carries the intent and arg1 the start
 * ID. The ID is passed to stopSelf(int), which stops the service only if no newer start has
 * arrived.
 */
package com.norvenia.photwo.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler extends Handler {

    final InterruptibleIntentService service;

    public ServiceHandler(InterruptibleIntentService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.onHandleIntent((Intent) msg.obj);
        service.stopSelf(msg.arg1);
    }
}
