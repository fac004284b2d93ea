/*
 * Receives task messages on the looper given at construction and passes each result or progress
 * payload to its task.
 */
package com.norvenia.photwo.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

@SuppressWarnings({"HandlerLeak"})
class TaskHandler extends Handler {
    TaskHandler(Looper looper) {
        super(looper);
    }

    @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
    @Override
    public void handleMessage(Message msg) {
        TaskResult result = (TaskResult) msg.obj;
        // Code 1 delivers the final result to finish, and code 2 delivers the whole data array as
        // progress; any other code is ignored.
        switch (msg.what) {
            case 1:
                // There is only one result
                result.task.finish(result.data[0]);
                break;
            case 2:
                result.task.onProgressUpdate(result.data);
                break;
        }
    }
}
