/*
 * Dialog button listener that finishes the result activity only when built with finishActivity
 * true. With false, the click itself does nothing.
 */
package com.norvenia.photwo;

import android.content.DialogInterface;

class AbsResultFinishClick implements DialogInterface.OnClickListener {
    final AbsResultActivity activity;
    final boolean finishActivity;

    AbsResultFinishClick(AbsResultActivity activity, boolean finishActivity) {
        this.activity = activity;
        this.finishActivity = finishActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (finishActivity) {
            activity.finish();
        }
    }
}
