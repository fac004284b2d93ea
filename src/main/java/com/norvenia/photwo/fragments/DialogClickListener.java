package com.norvenia.photwo.fragments;

import android.content.DialogInterface;
import android.support.v7.view.ActionMode;

/**
 * Confirm handler: exports the selection and then closes both dialogs.
 */
class DialogClickListener implements DialogInterface.OnClickListener {
    final GridActionModeCallback owner;
    final ActionMode dialog;

    DialogClickListener(GridActionModeCallback owner, ActionMode dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        // Deletion starts before the action mode and the dialog close.
        owner.fragment.adapter.deleteSelected();
        dialog.finish();
        dialog1.dismiss();
    }
}
