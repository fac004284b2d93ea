/*
 * Logout confirmation listener that clears the stored Facebook key, closes the Facebook session
 * asynchronously and dismisses the dialog.
 */
package com.norvenia.photwo;

import android.content.DialogInterface;

import com.norvenia.photwo.share.facebook.FacebookShareDelegate;

class UserPreferenceLogoutDialogClick implements DialogInterface.OnClickListener {

    final UserPreference activity;

    UserPreferenceLogoutDialogClick(UserPreference activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null key is the value the login preference treats as logged out.
        UserPreference.saveFacebookKey(activity.getApplicationContext(), null);
        FacebookShareDelegate.closeSessionAsync();
        dialog.dismiss();
    }

}
