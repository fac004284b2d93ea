package com.norvenia.photwo;

import android.content.DialogInterface;

/**
 * Shared dialog button handler; it closes the screen only when built with finishActivity true,
 * otherwise the click only dismisses.
 */
class UserPreferenceFinishClick implements DialogInterface.OnClickListener {

    final UserPreference preference;
    final boolean finishActivity;

    UserPreferenceFinishClick(UserPreference preference, boolean finishActivity) {
        this.preference = preference;
        this.finishActivity = finishActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (finishActivity) {
            preference.finish();
        }
    }

}
