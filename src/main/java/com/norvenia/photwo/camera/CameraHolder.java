/*
 * Gives other code one entry point to the opened camera. Every method forwards to CameraManager's
 * handler thread, by message code or, for takePicture, by a posted TakePictureTask. Blocking
 * methods follow a fixed close, post, block sequence on the shared callLock, and getParameters
 * then collects its value from the manager's parameters slot. Methods ending in Async post and
 * return at once without touching the lock.
 */
package com.norvenia.photwo.camera;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

/**
 * Posts camera calls to the handler thread of {@link CameraManager}; blocking calls
 * wait until {@link CameraHandler} opens the lock again.
 */
public class CameraHolder {

    final CameraManager manager;

    /**
     * Package-private; requires the manager to hold an opened camera, otherwise construction fails
     * with AssertionError.
     */
    CameraHolder(CameraManager manager) {
        this.manager = manager;
        if (this.manager.camera == null) {
            throw new AssertionError();
        }
    }

    public void release() {
        CameraLogger.logClassMessage(CameraHolder.class, "release()");
        // The lock is closed before posting, because closing after the post could erase an open
        // the handler already made and leave block waiting forever.
        manager.callLock.close();
        manager.handler.sendEmptyMessage(1);
        manager.callLock.block();
    }

    public void setDisplayOrientation(int degrees) {
        CameraLogger.logClassMessage(CameraHolder.class, "setDisplayOrientation(degrees) " + degrees);
        manager.callLock.close();
        // Degrees travel in arg1, matching what message 13 reads on the handler thread.
        manager.handler.obtainMessage(13, degrees, 0)
                .sendToTarget();
        manager.callLock.block();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setPreviewTextureAsync(SurfaceTexture surfaceTexture) {
        CameraLogger.logClassMessage(CameraHolder.class, "setPreviewTextureAsync()");
        // No lock here: the handler only logs a failure for this code, and the caller has already
        // returned before the texture is set.
        manager.handler.obtainMessage(5, surfaceTexture)
                .sendToTarget();
    }

    public void autoFocus(Camera.AutoFocusCallback cb) {
        CameraLogger.logClassMessage(CameraHolder.class, "autoFocus()");
        manager.callLock.close();
        manager.handler.obtainMessage(10, cb).sendToTarget();
        manager.callLock.block();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback cb) {
        CameraLogger.logClassMessage(CameraHolder.class, "setAutoFocusMoveCallback()");
        manager.callLock.close();
        manager.handler.obtainMessage(12, cb).sendToTarget();
        manager.callLock.block();
    }

    public void setParameters(Camera.Parameters params) {
        manager.callLock.close();
        manager.handler.obtainMessage(19, params)
                .sendToTarget();
        manager.callLock.block();
    }

    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                             Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        CameraLogger.logClassMessage(CameraHolder.class, "takePicture()");
        manager.callLock.close();
        // takePicture is posted as a Runnable rather than a message code; the task itself opens
        // the lock once the camera call returns.
        manager.handler.post(new TakePictureTask(this, shutter, raw, postview, jpeg));
        manager.callLock.block();
    }

    public void setPreviewDisplayAsync(SurfaceHolder surfaceholder) {
        CameraLogger.logClassMessage(CameraHolder.class, "setPreviewDisplayAsync()");
        manager.handler.obtainMessage(23, surfaceholder).sendToTarget();
    }

    public void startPreviewAsync() {
        CameraLogger.logClassMessage(CameraHolder.class, "startPreviewAsync()");
        manager.handler.sendEmptyMessage(6);
    }

    public void setParametersAsync(Camera.Parameters parameters) {
        // Dropping queued, not yet handled code-21 messages means a burst of calls applies only
        // the newest parameters.
        manager.handler.removeMessages(21);
        manager.handler.obtainMessage(21, parameters)
                .sendToTarget();
    }

    public void stopPreview() {
        CameraLogger.logClassMessage(CameraHolder.class, "stopPreview()");
        manager.callLock.close();
        manager.handler.sendEmptyMessage(7);
        manager.callLock.block();
    }

    public void cancelAutoFocus() {
        CameraLogger.logClassMessage(CameraHolder.class, "cancelAutoFocus()");
        manager.callLock.close();
        manager.handler.sendEmptyMessage(11);
        manager.callLock.block();
    }

    public Camera.Parameters getParameters() {
        manager.callLock.close();
        manager.handler.sendEmptyMessage(20);
        manager.callLock.block();
        // Reading and then clearing the slot hands the object to this caller and keeps it from
        // being returned again.
        Camera.Parameters params = manager.parameters;
        manager.parameters = null;
        return params;
    }
}
