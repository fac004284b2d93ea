/*
 * Advances the camera tutorial when the current screen's action fires. WIZARD_0 leads to
 * GEO_TAGGING, GEO_TAGGING applies the user preference and leads to WIZARD_1, and any other screen
 * ends the tutorial through the notifier.
 */
package com.norvenia.photwo;

import android.os.Build;
import android.view.ViewGroup;

import com.norvenia.photwo.view.ActionListener;
import com.norvenia.photwo.view.TutorialView.TutorialScreen;

class CameraTutorialListener implements ActionListener {

    final CameraActivity activity;
    final TutorialScreen screen;
    final ViewGroup container;
    final Notifier notifier;

    CameraTutorialListener(CameraActivity activity, TutorialScreen screen, ViewGroup container, Notifier notifier) {
        this.activity = activity;
        this.screen = screen;
        this.container = container;
        this.notifier = notifier;
    }

    @Override
    public void onAction() {
        if (screen == TutorialScreen.WIZARD_0) activity.showTutorial(container, TutorialScreen.GEO_TAGGING);
        else if (screen == TutorialScreen.GEO_TAGGING) {
            activity.applyUserPreference();
            // Before Ice Cream Sandwich, WIZARD_1 is skipped and the notifier is told at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                activity.showTutorial(container, TutorialScreen.WIZARD_1);
            else notifier.notifyListener();
        } else {
            notifier.notifyListener();
        }
    }

}
