package com.norvenia.photwo.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.l;
import com.google.android.gms.analytics.t;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's one analytics tracker, and the screen tracking of its activities.
 */
public class AnalyticsHelper {

    private static t tracker;

    /**
     * Builds the tracker on the first call. Crashes are then reported through it, described by
     * ExceptionParser, before the previous handler gets them.
     */
    public static synchronized t getTracker(Context context) {
        if (tracker == null) {
            tracker = new t();
            final ExceptionParser parser = new ExceptionParser(context.getApplicationContext(),
                    Collections.singletonList("com.norvenia"));
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    Map<String, String> hit = new HashMap<String, String>();
                    hit.put("&t", "exception");
                    hit.put("&exd", parser.getDescription(thread.getName(), ex));
                    hit.put("&exf", "1");
                    tracker.send(hit);
                    if (previous != null) {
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
        getTracker(activity).a(activity.getClass().getSimpleName());
        getTracker(activity).send(new l().a());
    }

    /**
     * Clears the screen name, so later hits are not counted to a stopped screen.
     */
    public static void stopTracking(Activity activity) {
        getTracker(activity).a((String) null);
    }

    /**
     * For example "front/foreground" for the selfie shot with the front camera.
     */
    public static String getCameraLabel(boolean frontCamera, boolean targetForeground) {
        return (frontCamera ? "front" : "back") + "/" + (targetForeground ? "foreground" : "background");
    }
}
