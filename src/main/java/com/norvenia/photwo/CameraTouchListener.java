package com.norvenia.photwo;

import android.view.MotionEvent;
import android.view.View;

/**
 * Always consumes the touch; pinch scaling works only when enabled, while gestures are always
 * forwarded.
 */
class CameraTouchListener implements View.OnTouchListener {
    final CameraActivity activity;
    final boolean touchEnabled;

    CameraTouchListener(CameraActivity activity, boolean touchEnabled) {
        this.activity = activity;
        this.touchEnabled = touchEnabled;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        if (touchEnabled) {
            activity.scaleDetector.onTouchEvent(event);
        }
        activity.gestureDetector.onTouchEvent(event);
        return true;
    }
}
