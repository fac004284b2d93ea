/*
 * Shows the camera preview in a TextureView that listens to its own texture events and stays
 * disabled until a SurfaceTexture exists. It then queues the texture and a preview start on the
 * camera thread, enables itself and notifies an optional PreviewReadyCallback.
 */
package com.norvenia.photwo.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.TextureView;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CameraPreviewApi14 extends TextureView implements TextureView.SurfaceTextureListener {

    private final CameraHolder cameraProxy;
    private PreviewReadyCallback readyCallbacks;

    public CameraPreviewApi14(Context context, CameraHolder cameraProxy) {
        super(context);
        this.cameraProxy = cameraProxy;
        setSurfaceTextureListener(this);
        setEnabled(false);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        try {
            // Both calls post to one looper, so the texture is set before the preview starts;
            // neither waits, so onPreviewReady may fire before either has run.
            cameraProxy.setPreviewTextureAsync(surfaceTexture);
            cameraProxy.startPreviewAsync();
            setEnabled(true);
            // Only a callback registered through setCallbacks before the texture becomes available
            // is notified; a later registration is not replayed.
            if (readyCallbacks != null) {
                readyCallbacks.onPreviewReady();
            }
        } catch (final Exception e) {
            CameraLogger.logClassException(CameraPreviewApi14.class, "onSurfaceTextureAvailable", e);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        CameraLogger.logClassMessage(CameraPreviewApi14.class, "onSurfaceTextureDestroyed");
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        CameraLogger.logClassMessage(CameraPreviewApi14.class, "onSurfaceTextureSizeChanged w=" + width + "; h=" + height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void setCallbacks(PreviewReadyCallback callbacks) {
        this.readyCallbacks = callbacks;
    }
}
