/*
 * Dialog button listener that has the result activity delete its current image and then closes the
 * dialog that raised the click.
 */
package com.norvenia.photwo;

import android.content.DialogInterface;

/**
 * Deletes the current image, then dismisses the dialog.
 */
class AbsResultDeleteClick implements DialogInterface.OnClickListener {
    final AbsResultActivity activity;

    AbsResultDeleteClick(AbsResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteCurrentImage();
        dialog.dismiss();
    }
}
