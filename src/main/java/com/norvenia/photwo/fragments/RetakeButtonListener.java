/*
 * Click handler for a retake dialog's buttons. The camera button reports a CAMERA result and any
 * other view a GALLERY result to the dialog's listener, together with the dialog's action and
 * target types, and then dismisses the dialog. With no listener the click does nothing.
 */
package com.norvenia.photwo.fragments;

import android.view.View;

import com.norvenia.photwo.camera.selfie_collage.R;

class RetakeButtonListener implements View.OnClickListener {

    final RetakeDialog dialog;

    RetakeButtonListener(RetakeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.listener != null && view != null) {
            RetakeDialog.ResultType type = view.getId() == R.id.button_camera ? RetakeDialog.ResultType.CAMERA : RetakeDialog.ResultType.GALLERY;

            dialog.listener.onResultSelected(dialog.actionType, dialog.targetType, type);
            dialog.dismiss();
        }
    }
}
