/*
 * Remembers which tutorial screens have been shown, one boolean per TutorialScreen in a private
 * "tutorial_data" SharedPreferences file. Each screen maps to a fixed key string, and writes use
 * apply, so they are saved asynchronously.
 */
package com.norvenia.photwo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.norvenia.photwo.view.TutorialView.TutorialScreen;

public class TutorialPrefs {
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("tutorial_data", Context.MODE_PRIVATE);
    }

    /**
     * Any constant not listed falls back to KEY_WIZARD_0 and shares that screen's flag.
     */
    private static String keyFor(TutorialScreen key) {
        switch (key) {
            case GEO_TAGGING:
                return "KEY_GEO_TAGGING";
            case WIZARD_0:
                return "KEY_WIZARD_0";
            case WIZARD_1:
                return "KEY_WIZARD_1";
            case WIZARD_2:
                return "KEY_WIZARD_2";
            case WIZARD_3:
                return "KEY_WIZARD_3";
            case SKIP:
                return "KEY_SKIP";
            case SWITCH_FRAME:
                return "KEY_SWITCH_FRAME";
            case PINCH:
                return "KEY_PINCH";
        }
        return "KEY_WIZARD_0";
    }

    public static void setTutorialShown(Context context, TutorialScreen key, boolean shown) {
        storeFlag(context, keyFor(key), shown);
    }

    private static void storeFlag(Context context, String keyString, boolean flagValue) {
        getPrefs(context).edit().putBoolean(keyString, flagValue).apply();
    }

    public static boolean isTutorialShown(Context context, TutorialScreen key) {
        // Below Ice Cream Sandwich every screen other than GEO_TAGGING, PINCH and SKIP reports
        // shown without reading the stored flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && //only these screens are visible on lower API levels
            key != TutorialScreen.GEO_TAGGING &&
            key != TutorialScreen.PINCH &&
            key != TutorialScreen.SKIP) {
            return true;
        }

        return readFlag(context, keyFor(key));
    }

    private static boolean readFlag(Context context, String keyString) {
        // Unset keys read as false, meaning not yet shown.
        return getPrefs(context).getBoolean(keyString, false);
    }
}
