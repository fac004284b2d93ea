package com.norvenia.photwo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.norvenia.photwo.fragments.RateUsDialog;

/**
 * Counts collages made and shares, and asks for a rating once either count reaches its
 * threshold: 5 collages or 3 shares. Each time the dialog shows the counts start again, and after
 * "don't show again" it never shows.
 */
public class RateUsHelper {

    public enum Action {
        SHARE, CREATE_COLLAGE
    }

    private static final int COLLAGES_BEFORE_ASKING = 5;
    private static final int SHARES_BEFORE_ASKING = 3;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("rate_us", Context.MODE_PRIVATE);
    }

    public static synchronized void registerAction(Context context, Action action) {
        SharedPreferences prefs = getPrefs(context);
        // The enum name is the key, so renaming a constant resets its count. synchronized so two
        // increments cannot read the same value.
        prefs.edit().putInt(action.name(), prefs.getInt(action.name(), 0) + 1).apply();
    }

    /**
     * Shows RateUsDialog when it is due and returns true; the dialog then finishes the activity.
     */
    public static boolean handleRateUs(FragmentActivity activity) {
        SharedPreferences prefs = getPrefs(activity);
        // "Don't show again" wins over any count.
        if (prefs.getBoolean("dont_show_again", false)) {
            return false;
        }
        // Either threshold alone is enough: 5 collages or 3 shares.
        if (prefs.getInt(Action.CREATE_COLLAGE.name(), 0) >= COLLAGES_BEFORE_ASKING
                || prefs.getInt(Action.SHARE.name(), 0) >= SHARES_BEFORE_ASKING) {
            // The counts are reset in onDialogShown, not here.
            RateUsDialog.show(activity);
            return true;
        }
        return false;
    }

    public static synchronized void onDialogShown(Context context) {
        // Both counts restart, also the one that did not trigger.
        getPrefs(context).edit().putInt(Action.CREATE_COLLAGE.name(), 0).putInt(Action.SHARE.name(), 0).apply();
    }

    public static void setDontShowAgain(Context context, boolean dontShowAgain) {
        getPrefs(context).edit().putBoolean("dont_show_again", dontShowAgain).apply();
    }
}
