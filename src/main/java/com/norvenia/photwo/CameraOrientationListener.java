/*
 * Reacts to device rotation for the camera activity. On every rotation callback it sets the
 * picture rotation on the open camera. Only when the reported rotation differs from the stored one
 * does it record the new value, rotate the control icons and the preview, and dismiss most
 * tutorial screens. Raw orientation changes are ignored.
 */
package com.norvenia.photwo;

import android.hardware.Camera;
import android.view.View;

import com.norvenia.photwo.camera.CameraWrapper;
import com.norvenia.photwo.camera.OrientationCallback;
import com.norvenia.photwo.camera.OrientationManager;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.view.CameraFlashButton;
import com.norvenia.photwo.view.TimeoutSettingsButton;
import com.norvenia.photwo.view.TutorialView;
import com.norvenia.photwo.view.TutorialView.TutorialScreen;

class CameraOrientationListener implements OrientationCallback {

    final CameraActivity activity;

    CameraOrientationListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRotationChanged(int orientation, int prev, int current) {
        // The camera parameter is updated even when the rotation bucket is unchanged, so captures
        // follow the latest orientation value.
        if (activity.camera != null) { // fix camera orientation
            final Camera.Parameters params = activity.camera.getParameters();
            // Front and back cameras need different rotations for the same device orientation,
            // hence the useFrontCamera argument.
            final int cameraOrientation = CameraWrapper.getCameraOrientation(
                    activity.useFrontCamera, orientation);
            params.setRotation(cameraOrientation);
            activity.camera.setParameters(params);
        }
        if (activity.rotation != current) {
            activity.rotation = current;
            // Each control animates from prev to current. The flash and timeout buttons expose an
            // inner rotatable view instead of rotating as a whole.
            OrientationManager.animateRotation(activity.findViewById(R.id.button_switch_camera_ico), prev, current);
            OrientationManager.animateRotation(activity.findViewById(R.id.button_switch_frame_ico), prev, current);
            OrientationManager.animateRotation(activity.findViewById(R.id.ivLast_ico), prev, current);
            OrientationManager.animateRotation(((CameraFlashButton) activity.findViewById(R.id.button_flash)).getRotatable(), prev, current);
            OrientationManager.animateRotation(((TimeoutSettingsButton) activity.findViewById(R.id.button_timeout)).getRotatable(), prev, current);
            OrientationManager.animateRotation(activity.findViewById(R.id.button_revert_ico), prev, current);
            OrientationManager.animateRotation(activity.findViewById(R.id.button_set_ico), prev, current);
            OrientationManager.animateRotation(activity.findViewById(R.id.button_skip_ico), prev, current);
            OrientationManager.animateRotation(activity.findViewById(R.id.button_capture_ico), prev, current);

            activity.animatePreview(prev, current);
            final View view = activity.findViewById(R.id.tutorial_view);
            // WIZARD_0 and GEO_TAGGING stay on screen across a rotation; any other tutorial screen
            // is dismissed.
            if (view instanceof TutorialView &&
                    ((TutorialView) view).getTutorialScreen() != TutorialScreen.WIZARD_0 &&
                    ((TutorialView) view).getTutorialScreen() != TutorialScreen.GEO_TAGGING) {
                TutorialView.dismissIfTutorial(activity.findViewById(R.id.tutorial_view));
            }
        }
    }

    /**
     * Only rotation changes matter here, not every raw orientation value.
     */
    @Override
    public void onOrientationChanged(int orientation) {
    }

}
