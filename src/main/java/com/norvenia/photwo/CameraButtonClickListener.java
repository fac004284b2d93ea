/*
 * Routes taps on the camera screen's controls to CameraActivity by view id. Every click is dropped
 * while the capture view's countdown animates. Capture reads the timeout button's value and either
 * starts the countdown or calls autoFocus at once. Skip calls skipCapture, and the other ids
 * switch camera, show the frame switcher, or open CollageGallery or CollageGrid.
 */
package com.norvenia.photwo;

import android.content.Intent;
import android.view.View;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.view.CaptureTimeout;
import com.norvenia.photwo.view.TimeoutSettingsButton;

class CameraButtonClickListener implements View.OnClickListener {
    final CameraActivity activity;

    CameraButtonClickListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The countdown check covers every button, not only capture, so no camera switch or screen
        // change starts mid-countdown.
        if (v == null || ((CaptureTimeout) activity.findViewById(R.id.button_capture)).isAnimating()) {
            return;
        }

        if (v.getId() == R.id.button_capture) {
            // Capture works only with an open camera in STATE_PREVIEW. A positive timeout starts
            // the countdown instead of focusing at once.
            if (activity.camera != null && activity.state == CameraActivity.STATE_PREVIEW) {
                long timeout = ((TimeoutSettingsButton) activity.findViewById(R.id.button_timeout)).getTimeout();
                if (timeout > 0L) {
                    ((CaptureTimeout) activity.findViewById(R.id.button_capture)).slideBack(timeout);
                } else {
                    activity.autoFocus();
                }
            }
        } else if (v.getId() == R.id.button_switch_camera) {
            activity.switchCamera();
        } else if (v.getId() == R.id.ivLast) {
            Intent intent = new Intent(activity.getApplicationContext(), CollageGallery.class);
            activity.startActivity(intent);
        } else if (v.getId() == R.id.button_switch_frame) {
            activity.showFrameSwitcher();
        } else if (v.getId() == R.id.button_skip) {
            // Skip is also limited to STATE_PREVIEW.
            if (activity.state == CameraActivity.STATE_PREVIEW) {
                activity.skipCapture();
            }
        } else if (v.getId() == R.id.button_grid) {
            Intent intent = new Intent(activity.getApplicationContext(), CollageGrid.class);
            // CLEAR_TOP brings an existing CollageGrid in this task to the front and closes the
            // activities above it, instead of stacking another one. The gallery intent above has
            // no flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }
}
