/*
 * Preview-ready callback that redraws the foreground preview and plays the front-camera scale
 * animation on the camera view.
 */
package com.norvenia.photwo;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norvenia.photwo.camera.PreviewReadyCallback;
import com.norvenia.photwo.camera.selfie_collage.R;

class CameraFrontAnimationListener implements PreviewReadyCallback {

    final CameraActivity activity;

    CameraFrontAnimationListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewReady() {
        final Animation scale = AnimationUtils.loadAnimation(
                activity.getApplicationContext(), R.anim.camera_front_scale);
        // Either view may be null here. The animation is still loaded but then not started.
        if (activity.foregroundPreview != null && activity.cameraView != null) {
            activity.foregroundPreview.invalidate();
            activity.cameraView.startAnimation(scale);
        }
    }

}
