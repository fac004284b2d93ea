/*
 * Dialog button listener whose every click finishes the camera activity, ignoring which button was
 * pressed.
 */
package com.norvenia.photwo;

import android.content.DialogInterface;

class CameraFinishDialogClick implements DialogInterface.OnClickListener {

    final CameraActivity activity;

    CameraFinishDialogClick(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
