/*
 * Handles the two codes CameraOpenThread sends through activity.handler. Code 1 carries an
 * ImageResult in obj and also refreshes the controls before the preview starts. Code 0 reports
 * failure. Other codes are ignored.
 */
package com.norvenia.photwo;

import android.os.Handler;
import android.os.Message;

/**
 * Both cases clear cameraThread. Failure passes null to startPreview.
 */
class CameraHandler extends Handler {
    final CameraActivity activity;

    CameraHandler(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.cameraThread = null;
                activity.updateControls();
                activity.startPreview((ImageResult) msg.obj);
                break;
            case 0:
                activity.cameraThread = null;
                activity.startPreview(null);
                break;
        }
    }
}
