/*
 * Settings screen built from user_prefs. Its static helpers read and write the same default
 * SharedPreferences from any Context. A ShareManager is created in onCreate and follows this
 * activity's lifecycle, results and saved state. The Facebook preference shows the stored key or a
 * sign-in prompt and is rebound when that key changes. Any other change sends an analytics event,
 * and share failures arrive as sticky ShareFailedEvents and show an alert.
 */
package com.norvenia.photwo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.events.ShareFailedEvent;
import com.norvenia.photwo.share2.ShareManager;
import com.norvenia.photwo.utils.AnalyticsHelper;
import com.norvenia.photwo.utils.UiUtils;

import de.greenrobot.event.EventBus;

public class UserPreference extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Must exist before any lifecycle callback after onCreate, since each of them dereferences it.
     */
    ShareManager shareManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareManager = new ShareManager(this);
        // Restores from the same Bundle that saveState fills in onSaveInstanceState.
        shareManager.start(savedInstanceState);
        addPreferencesFromResource(R.xml.user_prefs);
        bindFacebookPref();

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        shareManager.destroy();
    }

    public static void saveFacebookKey(Context context, String key) {
        // apply writes asynchronously but notifies registered listeners, so a resumed settings
        // screen rebinds the summary.
        prefs(context).edit().putString("pref_social_facebook_key", key).apply();
    }

    public static String getFacebookKey(Context context) {
        // Null until a key is saved, and bindFacebookPref then shows the sign-in text.
        return prefs(context).getString("pref_social_facebook_key", null);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isBrightnessIncreaseEnabled(Context context) {
        // Brightness defaults to true; the other boolean preferences here default to false.
        return prefs(context).getBoolean("pref_increase_brightness", true);
    }

    public static boolean isDoublePreviewDisabled(Context context) {
        return prefs(context).getBoolean("pref_fullscreen_front_preview_key", false);
    }


    public static boolean isGeoTaggingEnabled(Context context) {
        return prefs(context).getBoolean("pref_recordlocation_key", false);
    }

    public static void setRecordLocation(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("pref_recordlocation_key", enabled).apply();
    }

    /**
     * Only the positive button acts, through UserPreferenceLogoutDialogClick; cancel just
     * dismisses.
     */
    final void confirmLogout() {
        new AlertDialog.Builder(this).setMessage(R.string.ask_to_logout)
                .setPositiveButton(android.R.string.yes, new UserPreferenceLogoutDialogClick(this))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void bindFacebookPref() {

        // The preference must exist in user_prefs, or setSummary throws.
        final Preference facebookPref = findPreference("pref_social_facebook_key");
        String key = getFacebookKey(this);
        facebookPref.setSummary(key == null ? getString(R.string.pref_sign_in) : key);
        // The click listener captures the key at bind time, and each rebind gives it the current
        // one.
        facebookPref.setOnPreferenceClickListener(new UserPreferenceLoginClick(this, key));

        Preference resetCategory = findPreference("pref_reset_tutorial_category");
        // The reset-tutorial category is removed whenever present, so it never shows.
        if(resetCategory != null) {
            getPreferenceScreen().removePreference(resetCategory);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.startTracking(this);
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onStop() {
        AnalyticsHelper.stopTracking(this);
        EventBus.getDefault().unregister(this);
        shareManager.stop();
        super.onStop();
    }

    public void onEventMainThread(ShareFailedEvent event) {
        // The sticky event is removed before it is handled, so it isn't shown again on the next
        // registerSticky.
        EventBus.getDefault().removeStickyEvent(ShareFailedEvent.class);
        if (!UiUtils.isActivityDestroyed(this)) {
            showMessage(event.message, false);
        }
    }

    /**
     * Not cancelable, so the only way out is OK, and UserPreferenceFinishClick gets the finish
     * flag.
     */
    void showMessage(String message, boolean finish) {
        new AlertDialog.Builder(this)
                .setTitle(message)
                .setNegativeButton(android.R.string.ok,
                        new UserPreferenceFinishClick(this, finish))
                .setCancelable(false)
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Changes made while paused aren't seen; onCreate has already bound the summary once.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        shareManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        shareManager.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        shareManager.saveState(outState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("pref_social_facebook_key".equals(key)) {
            bindFacebookPref();
        } else {
            try {
                // Custom dimension 1 is "1" when geotagging is off and "0" when it is on.
                // Analytics exceptions don't reach the settings screen.
                AnalyticsHelper.getTracker(getApplicationContext()).send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("ui_action").setAction("change_preference").setLabel(key).setCustomDimension(1, String.valueOf(!UserPreference.isGeoTaggingEnabled(getApplicationContext()) ? 1 : 0)).build());
            } catch (Exception e) {
                // analytics failures are ignored
            }
        }

    }
}
