package com.norvenia.photwo;

import com.norvenia.photwo.view.TakePictureCallback;

/**
 * Take-picture view buttons: revert retakes the photo, and capture moves on only when not capturing
 * for another app.
 */
class CameraTakePictureCallback implements TakePictureCallback {

    final CameraActivity activity;

    CameraTakePictureCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReverted() {
        // A callback that comes after the view is gone does nothing.
        if (activity.takePictureView != null) {
            activity.retakePicture();
        }
    }

    @Override
    public void onCaptureRequested() {
        // For a capture requested by another app, the button does not move on.
        if (activity.takePictureView != null && !activity.isIntentCapture) {
            activity.proceedToNext();
        }
    }

}
