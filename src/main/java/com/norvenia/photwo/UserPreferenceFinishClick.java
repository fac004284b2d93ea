/*
 * Dialog button listener for the preferences screen that finishes it only when created with
 * finishActivity true. Otherwise the click has no effect of its own.
 */
package com.norvenia.photwo;

import android.content.DialogInterface;

class UserPreferenceFinishClick implements DialogInterface.OnClickListener {

    final UserPreference activity;
    final boolean finishActivity;

    UserPreferenceFinishClick(UserPreference activity, boolean finishActivity) {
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
