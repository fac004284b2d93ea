package com.norvenia.photwo.fragments;

import android.content.DialogInterface;

/**
 * Confirm handler: exports the selection and then closes both dialogs.
 */
class DialogClickListener implements DialogInterface.OnClickListener {
    final GridActionModeCallback owner;
    final android.support.v7.c.a_2 dialog;

    DialogClickListener(GridActionModeCallback owner, android.support.v7.c.a_2 dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        // Deletion starts before the action mode and the dialog close.
        owner.fragment.adapter.deleteSelected();
        dialog.c();
        dialog1.dismiss();
    }
}
