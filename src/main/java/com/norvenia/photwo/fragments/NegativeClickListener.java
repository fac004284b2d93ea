/*
 * Dialog button handler that calls saveAndFinish(false) on the editor and then dismisses the
 * dialog.
 */
package com.norvenia.photwo.fragments;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final EditorFragment editor;

    NegativeClickListener(EditorFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.saveAndFinish(false);
        dialog.dismiss();
    }
}
