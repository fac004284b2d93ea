/*
 * Cancels the EditTextDialog when its text field reports an IME back dismissal, which notifies the
 * listener and closes the dialog.
 */
package com.norvenia.photwo.fragments;

import com.norvenia.photwo.view.DismissListener;

class EditImeBackListener implements DismissListener {
    final EditTextDialog dialog;

    EditImeBackListener(EditTextDialog editTextDialog) {
        this.dialog = editTextDialog;
    }

    @Override
    public void onDismiss() {
        dialog.cancel();
    }
}
