/*
 * Dialog button listener that finishes the camera activity whichever button or index was clicked.
 */
package com.norvenia.photwo;

import android.content.DialogInterface;

class CameraExitDialogClick implements DialogInterface.OnClickListener {

    final CameraActivity activity;

    CameraExitDialogClick(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
