/*
 * Dialog button handler that calls saveAndFinish(true) on the editor and then dismisses the
 * dialog.
 */
package com.norvenia.photwo.fragments;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final EditorFragment editor;

    PositiveClickListener(EditorFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.saveAndFinish(true);
        dialog.dismiss();
    }
}
