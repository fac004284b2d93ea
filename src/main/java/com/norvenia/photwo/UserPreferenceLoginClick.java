/*
 * Preference click handler that logs an analytics event first. It then starts Facebook login when
 * online, shows a no-connection message when offline, or asks to confirm logout.
 */
package com.norvenia.photwo;

import android.preference.Preference;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.utils.AnalyticsHelper;
import com.norvenia.photwo.utils.UiUtils;

/**
 * A null stored Facebook key means the user is logged out, so the click logs in; any other key asks
 * to confirm logout.
 */
class UserPreferenceLoginClick implements Preference.OnPreferenceClickListener {

    final UserPreference activity;
    final String facebookKey;

    UserPreferenceLoginClick(UserPreference activity, String facebookKey) {
        this.activity = activity;
        this.facebookKey = facebookKey;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The event label records which branch runs: login or ask_logout.
        AnalyticsHelper.getTracker(activity.getApplicationContext())
                .send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("ui_action").setAction("fb_user")
                        .setLabel(facebookKey == null ? "login" : "ask_logout").build());
        if (facebookKey == null) {
            if (UiUtils.isNetworkAvailable(activity.getApplicationContext()))
                activity.shareManager.triggerLogin();
            else activity.showMessage(activity.getString(R.string.no_connection), false);
        } else {
            activity.confirmLogout();
        }
        // false tells the preference framework the click was not handled here, so its default
        // handling still runs.
        return false;
    }

}
