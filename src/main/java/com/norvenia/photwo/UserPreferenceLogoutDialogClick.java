package com.norvenia.photwo;

import android.content.DialogInterface;

import com.norvenia.photwo.share.facebook.FacebookShareDelegate;

/**
 * Confirming logout clears the stored Facebook key and closes the session off the UI thread.
 */
class UserPreferenceLogoutDialogClick implements DialogInterface.OnClickListener {

    final UserPreference preference;

    UserPreferenceLogoutDialogClick(UserPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UserPreference.saveFacebookKey(preference.getApplicationContext(), null);
        FacebookShareDelegate.closeSessionAsync();
        dialog.dismiss();
    }

}
