/*
 * One-shot global layout listener. On the container's first layout pass it unregisters itself and
 * starts the camera preview with the stored image result, so later layout passes don't restart it.
 */
package com.norvenia.photwo;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.norvenia.photwo.camera.CameraLogger;

class CameraLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CameraActivity activity;
    final ViewGroup container;
    final ImageResult result;

    CameraLayoutListener(CameraActivity activity, ViewGroup container, ImageResult result) {
        this.activity = activity;
        this.container = container;
        this.result = result;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {
        CameraLogger.logClassMessage(ViewTreeObserver.OnGlobalLayoutListener.class, "onGlobalLayout");
        final ViewTreeObserver observer = container.getViewTreeObserver();
        // If the observer is no longer alive, only an error is logged; the listener stays
        // unregistered-by-nobody and the preview is not started.
        if (observer.isAlive()) {
            // Jelly Bean renamed the removal method, so older releases need the deprecated
            // spelling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                observer.removeOnGlobalLayoutListener(this);
            } else {
                observer.removeGlobalOnLayoutListener(this);
            }
            activity.startPreview(result);
        } else {
            Log.e(CameraActivity.TAG, "ViewTreeObserver is not alive!!");
        }
    }
}
