package com.norvenia.photwo.fragments;

import android.content.DialogInterface;
import android.support.v7.view.ActionMode;

/**
 * Confirm handler: deletes the selection and then closes the action mode and the dialog.
 */
class DialogClickListener implements DialogInterface.OnClickListener {
    final GridActionModeCallback owner;
    final ActionMode actionMode;

    DialogClickListener(GridActionModeCallback owner, ActionMode actionMode) {
        this.owner = owner;
        this.actionMode = actionMode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Deletion starts before the action mode and the dialog close.
        owner.fragment.adapter.deleteSelected();
        actionMode.finish();
        dialog.dismiss();
    }
}
