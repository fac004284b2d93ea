/*
 * Camera picture callback that hands the captured bytes to the activity's savePicture.
 */
package com.norvenia.photwo;

import android.hardware.Camera;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.view.CameraFlashButton;

class CameraPictureCallback implements Camera.PictureCallback {
    final CameraActivity activity;

    CameraPictureCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        // With the front camera, the flash button's auto-hide of the screen flashlight view is
        // cancelled before the save starts.
        if (activity.useFrontCamera) {
            ((CameraFlashButton) activity.findViewById(R.id.button_flash))
                    .cancelAutoHide(activity.findViewById(R.id.screenFlashlight));
        }
        activity.savePicture(data);
    }
}
