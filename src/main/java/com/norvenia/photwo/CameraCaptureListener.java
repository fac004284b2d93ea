package com.norvenia.photwo;

import com.norvenia.photwo.view.ViewStateListener;

/**
 * When the countdown ends it starts autofocus. Starting or stopping the countdown updates the
 * controls.
 */
class CameraCaptureListener implements ViewStateListener {
    final CameraActivity activity;

    CameraCaptureListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        activity.autoFocus();
    }

    @Override
    public void onStarted() {
        activity.updateControls();
    }

    @Override
    public void onStopped() {
        activity.updateControls();
    }

}
