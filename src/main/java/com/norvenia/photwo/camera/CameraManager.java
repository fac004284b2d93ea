/*
 * Holds the process-wide camera state. The eager static instance starts one HandlerThread whose
 * CameraHandler makes every camera call. Its fields are shared by CameraHolder callers and that
 * handler. openCamera must succeed before any CameraHolder exists.
 */
package com.norvenia.photwo.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;

public class CameraManager {

    private static CameraManager instance = new CameraManager();
    /**
     * A blocking CameraHolder method closes this before posting, and the handler opens it when the
     * message is done.
     */
    ConditionVariable callLock = new ConditionVariable();
    Camera camera;
    Handler handler;
    /**
     * Result slot filled by message 20 and cleared by CameraHolder.getParameters.
     */
    Camera.Parameters parameters;
    IOException reconnectException;

    CameraHolder cameraProxy;

    private CameraManager() {
        // Create a HandlerThread to do all camera work.
        HandlerThread handlerThread = new HandlerThread("Camera Handler Thread");
        handlerThread.start();
        handler = new CameraHandler(this, handlerThread.getLooper());
    }

    public static CameraManager getInstance() {
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    final void applyAutoFocusMoveCallback(Camera camera, Object callback) {
        CameraLogger.logClassMessage(CameraManager.class, "setAutoFocusMoveCallback()");
        camera.setAutoFocusMoveCallback((Camera.AutoFocusMoveCallback) callback);
    }

    public CameraHolder openCamera(boolean isFront) {
        CameraHolder holder = null;
        CameraLogger.logClassMessage(CameraHolder.class, "cameraOpen()");
        // Opened on the caller's thread; a null result returns null and leaves cameraProxy as it
        // was.
        camera = CameraWrapper.openCamera(isFront);
        if (camera != null) {
            cameraProxy = new CameraHolder(this);
            holder = cameraProxy;
        } else {
            CameraLogger.logClassMessage(CameraManager.class, "cameraOpen return null");
        }
        return holder;
    }
}
