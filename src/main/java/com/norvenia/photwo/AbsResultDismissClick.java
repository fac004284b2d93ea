package com.norvenia.photwo;

import android.content.DialogInterface;

/**
 * Sends the current image, then dismisses the dialog.
 */
class AbsResultDismissClick implements DialogInterface.OnClickListener {
    final AbsResultActivity activity;

    AbsResultDismissClick(AbsResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendCurrentImage();
        dialog.dismiss();
    }
}
