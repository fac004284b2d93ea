/*
 * Runnable for a CameraFlashButton that hides a view and turns off the screen brightness through
 * UiUtils.setScreenBrightness(activity, false).
 */
package com.norvenia.photwo.view;

import android.app.Activity;
import android.view.View;

import com.norvenia.photwo.utils.UiUtils;

class CameraFlashHideTask implements Runnable {
    final CameraFlashButton button;
    final View view;
    final Activity activity;

    CameraFlashHideTask(CameraFlashButton button, View view, Activity activity) {
        this.button = button;
        this.view = view;
        this.activity = activity;
    }

    public void run() {
        // Clears the button's pending-task reference first, so it is gone even if the steps below
        // throw.
        button.hideRunnable = null;
        // A null view or activity skips only that step; any throwable is printed and swallowed.
        try {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            if (activity != null) {
                UiUtils.setScreenBrightness(activity, false);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
