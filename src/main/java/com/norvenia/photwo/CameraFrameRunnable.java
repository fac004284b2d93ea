package com.norvenia.photwo;

/**
 * Attaches the preview controller to its container, once both exist.
 */
class CameraFrameRunnable implements Runnable {

    final CameraActivity activity;

    CameraFrameRunnable(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.previewController != null && activity.previewContainer != null) {
            activity.previewController.onPreviewLayout(activity.previewContainer);
        }
    }
}
