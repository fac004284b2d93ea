/*
 * Shows the camera preview in a SurfaceView that listens to its own SurfaceHolder. When the
 * surface is created it queues the holder as the preview display and starts the preview, and it
 * restarts the preview on every size or format change.
 */
package com.norvenia.photwo.camera;

import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreviewApi8 extends SurfaceView implements SurfaceHolder.Callback {

    private final SurfaceHolder surfaceHolder;
    private final CameraHolder cameraProxy;

    public CameraPreviewApi8(Context context, CameraHolder cameraProxy) {
        super(context);

        this.cameraProxy = cameraProxy;
        this.surfaceHolder = getHolder();

        // Install a surfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        surfaceHolder.addCallback(this);
        // Push-buffer type is the legacy setting a camera preview needs on older platforms; newer
        // platforms ignore it and choose the type themselves.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setWillNotDraw(false);
    }

    /**
     * Returns true once the stop has been handled and both async requests are posted; it does not
     * report whether the preview actually started.
     */
    public boolean restartPreview() {
        CameraLogger.logClassMessage(CameraPreviewApi8.class, "tryRestart");
        boolean success = false;
        Surface previewSurface = surfaceHolder.getSurface();
        if (previewSurface == null) {
            CameraLogger.logClassMessage(CameraPreviewApi8.class, "preview surface does not exist");
        } else {
            // stop preview before making changes
            try {
                CameraLogger.logClassMessage(CameraPreviewApi8.class, "stopPreview");
                // Blocks until the camera thread has handled the stop, so the new display and
                // start requests are posted only afterwards; anything thrown on this thread is
                // ignored.
                cameraProxy.stopPreview();
            } catch (Exception e) {
            }

            try {
                CameraLogger.logClassMessage(CameraPreviewApi8.class, "startPreviewAsync");
                cameraProxy.setPreviewDisplayAsync(surfaceHolder);
                cameraProxy.startPreviewAsync();
                success = true;
            } catch (Exception e) {
                CameraLogger.logClassException(CameraPreviewApi8.class, "tryRestart", e);
                e.printStackTrace();
                Log.d("CameraPreviewApi8", "Error starting camera preview: " + e.getMessage());
            }
        }
        return success;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        CameraLogger.logClassMessage(CameraPreviewApi8.class, "surfaceChanged w=" + w + "; h=" + h);
        restartPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        try {
            cameraProxy.setPreviewDisplayAsync(holder);
            cameraProxy.startPreviewAsync();
        } catch (Exception e) {
            CameraLogger.logClassException(CameraPreviewApi8.class, "surfaceCreated", e);
            e.printStackTrace();
            Log.d("CameraPreviewApi8", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera preview is not released here.
        CameraLogger.logClassMessage(CameraPreviewApi8.class, "surfaceDestroyed");
    }
}
