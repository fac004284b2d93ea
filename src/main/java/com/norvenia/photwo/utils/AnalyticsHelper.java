package com.norvenia.photwo.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's one analytics tracker, and the screen tracking of its activities.
 */
public class AnalyticsHelper {

    private static Tracker tracker;

    /**
     * Builds the tracker on the first call. Crashes are then reported through it, described by
     * ExceptionParser, before the previous handler gets them.
     */
    public static synchronized Tracker getTracker(Context context) {
        // The method is synchronized, so only one tracker and one crash handler are ever
        // installed.
        if (tracker == null) {
            tracker = new Tracker();
            final ExceptionParser parser = new ExceptionParser(context.getApplicationContext(),
                    Collections.singletonList("com.norvenia"));
            // The earlier handler is captured before it is replaced, so crashes still reach it
            // after being reported.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    Map<String, String> hit = new HashMap<String, String>();
                    hit.put("&t", "exception");
                    hit.put("&exd", parser.getDescription(thread.getName(), ex));
                    // The value 1 marks the exception as fatal.
                    hit.put("&exf", "1");
                    // The hit is sent on the crashing thread, before the previous handler runs.
                    tracker.send(hit);
                    if (previous != null) {
                        // With no earlier handler, the crash is only printed.
                        previous.uncaughtException(thread, ex);
                    } else {
                        ex.printStackTrace();
                    }
                }
            });
        }
        return tracker;
    }

    /**
     * Sends a screen view named after the activity; later hits carry that screen name.
     */
    public static void startTracking(Activity activity) {
        // The screen name is the activity's simple class name, for example "MainActivity".
        getTracker(activity).setScreenName(activity.getClass().getSimpleName());
        // The name is set before sending, so the screen view carries it.
        getTracker(activity).send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Clears the screen name, so later hits are not counted to a stopped screen.
     */
    public static void stopTracking(Activity activity) {
        getTracker(activity).setScreenName(null);
    }

    /**
     * For example "front/foreground" for the selfie shot with the front camera.
     */
    public static String getCameraLabel(boolean frontCamera, boolean targetForeground) {
        return (frontCamera ? "front" : "back") + "/" + (targetForeground ? "foreground" : "background");
    }
}
