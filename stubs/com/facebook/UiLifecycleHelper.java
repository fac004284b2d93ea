// Stand-in for the Facebook SDK 3 UiLifecycleHelper: hands the active stand-in Session's state changes to a screen while it is resumed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The stand-in signs in without starting other activities, so there is no result or saved state
 * to handle; only resume and pause matter.
 */
public class UiLifecycleHelper {

    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        if (callback != null && !Session.activeCallbacks.contains(callback)) {
            Session.activeCallbacks.add(callback);
        }
    }

    /**
     * Ignored here; the SDK's helper hands the result to the active session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
        Session.activeCallbacks.remove(callback);
    }

    public void onStop() {
    }

    public void onDestroy() {
        Session.activeCallbacks.remove(callback);
    }
}
