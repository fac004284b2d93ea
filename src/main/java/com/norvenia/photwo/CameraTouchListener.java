/*
 * Touch listener for the camera preview. It feeds each event to the scale detector when zoom is
 * enabled, and to the gesture detector in every case.
 */
package com.norvenia.photwo;

import android.view.MotionEvent;
import android.view.View;

class CameraTouchListener implements View.OnTouchListener {
    final CameraActivity activity;
    final boolean zoomEnabled;

    CameraTouchListener(CameraActivity activity, boolean zoomEnabled) {
        this.activity = activity;
        this.zoomEnabled = zoomEnabled;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        if (zoomEnabled) {
            activity.scaleDetector.onTouchEvent(event);
        }
        activity.gestureDetector.onTouchEvent(event);
        // Returning true consumes every event, so the view keeps receiving the rest of the gesture
        // after the down event.
        return true;
    }
}
