/*
 * Requests the analytics tracker as soon as the application process starts.
 */
package com.norvenia.photwo;

import android.app.Application;

import com.norvenia.photwo.utils.AnalyticsHelper;

public class PhoTwoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsHelper.getTracker(getApplicationContext());
    }
}
