package com.norvenia.photwo;

import android.graphics.Color;

import com.norvenia.photwo.utils.UiUtils;

/**
 * Drops a finished tutorial's Notifier; once none is left, the system bars get back the tint that
 * onCreate gave them before attachTutorial painted them black.
 */
class NotifierListener implements Listener {
    final CameraActivity activity;

    NotifierListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Notifier notifier) {
        // Called once per finished tutorial.
        activity.activeTutorials.remove(notifier);
        // Bars stay black while any tutorial is still showing.
        if (activity.activeTutorials.isEmpty()) {
            UiUtils.setTranslucentBars(activity, Color.TRANSPARENT, 0x88000000);
            // The tint gets the same colour as the translucent bars above.
            activity.getSystemBarTint().setStatusBarColor(0x88000000);
            activity.getSystemBarTint().setNavBarColor(0x88000000);
        }
    }
}
