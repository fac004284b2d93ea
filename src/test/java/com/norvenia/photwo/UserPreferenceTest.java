/*
 * Robolectric tests for the settings activity. open builds UserPreference through its full setup
 * before each test, and tearDown drives it through pause, stop and destroy. Each test fires a
 * preference's click listener directly, drains the main looper, then checks stored values,
 * summaries, dialogs or analytics hits.
 */
package com.norvenia.photwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.utils.AnalyticsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserPreferenceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<UserPreference> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Before
    public void open() {
        controller = Robolectric.buildActivity(UserPreference.class).setup();
    }

    /**
     * Looks the preference up again in the live activity each time, so summaries are read after a
     * tap has updated them.
     */
    private Preference pref(String key) {
        return controller.get().findPreference(key);
    }

    private static void tap(Preference preference) {
        // Calls the listener directly instead of clicking a view, so the preference must have a
        // listener set or this throws NullPointerException. Idling afterwards runs any posted
        // work, such as showing a dialog.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginStoresTheUserNameAndLogoutClearsIt() {
        // The first tap signs in and stores "Local user", which also becomes the summary. The
        // second tap, made while signed in, opens a confirmation dialog, and its positive button
        // clears the key and restores the sign-in summary.
        tap(pref("pref_social_facebook_key"));
        assertEquals("Local user", UserPreference.getFacebookKey(context));
        assertEquals("Local user", pref("pref_social_facebook_key").getSummary().toString());

        tap(pref("pref_social_facebook_key"));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserPreference.getFacebookKey(context));
        assertEquals(context.getString(R.string.pref_sign_in), pref("pref_social_facebook_key").getSummary().toString());
    }

    @Test
    public void offlineLoginShowsTheNoConnectionMessage() {
        // With no active network, tapping sign-in must show a dialog titled with the no-connection
        // string and leave the key unset.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(pref("pref_social_facebook_key"));
        AlertDialog message = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.no_connection), shadowOf(message).getTitle().toString());
        assertNull(UserPreference.getFacebookKey(context));
    }

    @Test
    public void aChangedSettingIsSentToAnalytics() {
        ((CheckBoxPreference) pref("pref_increase_brightness")).setChecked(false);
        List<Map<String, String>> hits = AnalyticsHelper.getTracker(context).hits;
        Map<String, String> hit = hits.get(hits.size() - 1);
        assertEquals("change_preference", hit.get("&ea"));
        assertEquals("pref_increase_brightness", hit.get("&el"));
        assertFalse(UserPreference.isBrightnessIncreaseEnabled(context));
    }
}
