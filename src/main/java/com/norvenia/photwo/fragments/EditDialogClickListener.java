/*
 * Maps clicks in EditTextDialog to its actions: the cancel id cancels, while both the close button
 * and the save button confirm. The ids are compared one after another, and any other id does
 * nothing.
 */
package com.norvenia.photwo.fragments;

import android.view.View;

import com.norvenia.photwo.camera.selfie_collage.R;

class EditDialogClickListener implements View.OnClickListener {
    final EditTextDialog dialog;

    EditDialogClickListener(EditTextDialog editTextDialog) {
        this.dialog = editTextDialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            dialog.cancel();
        }
        if (id == android.R.id.closeButton) {
            dialog.confirm();
        } else if (id == R.id.save) {
            dialog.confirm();
        }
    }
}
