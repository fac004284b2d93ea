package com.norvenia.photwo;

import com.norvenia.photwo.view.ViewStateListener;

/**
 * When the capture view shows it starts autofocus. Hiding or resetting it updates the controls.
 */
class CameraCaptureListener implements ViewStateListener {
    final CameraActivity activity;

    CameraCaptureListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow() {
        activity.autoFocus();
    }

    @Override
    public void onHide() {
        activity.updateControls();
    }

    @Override
    public void onReset() {
        activity.updateControls();
    }

}
