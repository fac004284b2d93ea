/*
 * Runnable that passes the preview container to the preview controller's layout hook, and does
 * nothing when either is null at run time.
 */
package com.norvenia.photwo;

class CameraPreviewLayoutRunnable implements Runnable {

    final CameraActivity activity;

    CameraPreviewLayoutRunnable(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.previewController != null && activity.previewContainer != null) {
            activity.previewController.onPreviewLayout(activity.previewContainer);
        }
    }
}
