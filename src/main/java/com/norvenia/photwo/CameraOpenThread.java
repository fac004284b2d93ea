/*
 * Opens the camera on its own max-priority thread and reads its parameters. It then loads the
 * activity's twoImage into an ImageResult and fetches the latest stored image. On success it sends
 * code 1 with that result through activity.handler, and any Exception sends code 0. cancelOpen
 * sets a flag that run checks at three points. A cancelled run returns with no message, and a
 * camera opened before the cancel stays in activity.camera.
 */
package com.norvenia.photwo;

import android.os.Message;

import com.norvenia.photwo.camera.CameraLogger;
import com.norvenia.photwo.camera.CameraManager;
import com.norvenia.photwo.database.CollageStore;

class CameraOpenThread extends Thread {
    final CameraActivity activity;
    /**
     * Volatile, so a cancelOpen call from another thread is seen by run without locking.
     */
    private volatile boolean cancelled;

    CameraOpenThread(CameraActivity activity) {
        this.activity = activity;
        this.setPriority(Thread.MAX_PRIORITY);
    }

    public void cancelOpen() {
        CameraLogger.logClassMessage(CameraOpenThread.class, "cameraOpen cancel()");
        cancelled = true;
    }

    @Override
    public void run() {
        try {
            if (cancelled) {
                return;
            }

            CameraLogger.logClassMessage(CameraOpenThread.class, "cameraOpen faced " + (activity.useFrontCamera ? "front" : "rear"));
            activity.camera = CameraManager.getInstance().openCamera(activity.useFrontCamera);

            CameraLogger.logClassMessage(CameraOpenThread.class, "cameraOpen getParameters");
            // The returned parameters are unused. An exception thrown here reaches the catch below
            // and is reported as failure.
            activity.camera.getParameters();

            if (cancelled) {
                return;
            }

            ImageResult result = activity.loadTwoImage(activity.twoImage);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;

            if (cancelled) {
                return;
            }
            // This is assigned after the last cancel check and before the message is sent, so the
            // handler already sees it.
            activity.lastImage = new CollageStore(activity.getApplicationContext()).getLatestImage();

            CameraLogger.logClassMessage(CameraOpenThread.class, "cameraOpen sendMessage OPEN_CAMERA_DONE");
            activity.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            CameraLogger.logClassException(CameraOpenThread.class, "cameraOpen sendMessage OPEN_CAMERA_FAIL", e);
            activity.handler.sendEmptyMessage(0);
        }
    }
}
