/*
 * Service connection callbacks that only log the connect and disconnect under CameraActivity.TAG.
 * The IBinder is not kept, so this class never calls the service.
 */
package com.norvenia.photwo;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class CameraServiceConnection implements ServiceConnection {
    final CameraActivity activity;

    CameraServiceConnection(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.d(CameraActivity.TAG, "ContentObserverService: " + "onServiceConnected");
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.d(CameraActivity.TAG, "ContentObserverService: " + "onServiceDisconnected");
    }

}
