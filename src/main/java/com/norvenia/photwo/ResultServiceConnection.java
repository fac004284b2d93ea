/*
 * Service connection callbacks that only log the connect and disconnect under the
 * NewResultActivity tag. The IBinder is not kept, so this class never calls the service.
 */
package com.norvenia.photwo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class ResultServiceConnection implements ServiceConnection {
    final AbsResultActivity activity;

    ResultServiceConnection(AbsResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.d("NewResultActivity", "ContentObserverService: " + "onServiceConnected");
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.d("NewResultActivity", "ContentObserverService: " + "onServiceDisconnected");
    }

}
