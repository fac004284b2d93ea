/*
 * Handles single taps on the camera preview. Taps only count on API level 14 or later, with a
 * preview controller that can focus. Such a tap focuses at the touch point, sends a focus_camera
 * analytics event and schedules a FocusResetRunnable. Returning false leaves the tap unconsumed.
 */
package com.norvenia.photwo;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.norvenia.photwo.utils.AnalyticsHelper;

class CameraGestureListener extends GestureDetector.SimpleOnGestureListener {
    final CameraActivity activity;
    Handler handler = new Handler();

    CameraGestureListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (CameraActivity.hasApiLevel14() && activity.previewController != null && activity.previewController.canFocus()) {
            activity.previewController.onTouchFocus(e);

            AnalyticsHelper.getTracker(activity.getApplicationContext()).send(
                    new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("ui_action").setAction("focus_camera").setLabel(AnalyticsHelper.getCameraLabel(activity.useFrontCamera, activity.targetForeground)).build());

            // All pending callbacks on this handler are cleared first, so only the newest tap's
            // six-second reset is pending. A FocusResetRunnable that reposted itself is cleared
            // too.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new FocusResetRunnable(this), 6000L);
        }
        return false;
    }
}
