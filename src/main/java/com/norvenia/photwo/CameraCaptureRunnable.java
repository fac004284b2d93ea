/*
 * Wraps CameraActivity.capturePicture in a Runnable so the call can be posted or scheduled.
 */
package com.norvenia.photwo;

class CameraCaptureRunnable implements Runnable {
    final CameraActivity activity;

    CameraCaptureRunnable(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.capturePicture();
    }
}
