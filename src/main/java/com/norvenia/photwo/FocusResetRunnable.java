package com.norvenia.photwo;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.view.CaptureTimeout;

/**
 * Resets focus only when the state is STATE_PREVIEW and the preview can focus and has focus
 * areas. Otherwise it does nothing.
 */
class FocusResetRunnable implements Runnable {
    final CameraGestureListener listener;

    FocusResetRunnable(CameraGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        if (listener.activity.state == CameraActivity.STATE_PREVIEW && listener.activity.previewController != null
                && listener.activity.previewController.canFocus() && listener.activity.previewController.hasFocusAreas()) {

            // While a countdown runs, the reset is pushed back by another 6 seconds instead of
            // disturbing focus.
            if (listener.activity.findViewById(R.id.button_capture) != null && ((CaptureTimeout) listener.activity.findViewById(R.id.button_capture)).isAnimating()) {
                listener.handler.postDelayed(this, 6000L);
            } else {
                listener.activity.previewController.resetFocus(true);
            }
        }
    }
}
