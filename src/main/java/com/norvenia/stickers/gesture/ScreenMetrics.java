/*
 * Caches the longer and the shorter screen side in pixels as static fields, first from the system
 * display metrics when the class loads. updateScreenSize re-reads them from the activity's default
 * display only when either cached value is not positive. It uses getWidth and getHeight before
 * HONEYCOMB_MR2 and getMetrics from then on.
 */
package com.norvenia.stickers.gesture;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenMetrics {

    public static int maxScreenSide;
    public static int minScreenSide;

    static {
        final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The sides are sorted, so a 1080x1920 portrait and a 1920x1080 landscape screen both give
        // max 1920 and min 1080.
        maxScreenSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        minScreenSide = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    @SuppressWarnings("deprecation")
    public static void updateScreenSize(Activity activity) {
        if(maxScreenSide <= 0 || minScreenSide <= 0) {
            int width;
            int height;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                width = display.getWidth();
                height = display.getHeight();
            } else {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                height = metrics.heightPixels;
                width = metrics.widthPixels;
            }
            maxScreenSide = Math.max(width, height);
            minScreenSide = Math.min(width, height);
        }
    }
}
