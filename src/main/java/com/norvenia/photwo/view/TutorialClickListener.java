/*
 * Click listener that dismisses its TutorialView whenever the view it is attached to is clicked.
 */
package com.norvenia.photwo.view;

import android.view.View;

class TutorialClickListener implements View.OnClickListener {
    final TutorialView tutorialView;

    TutorialClickListener(TutorialView tutorialView) {
        this.tutorialView = tutorialView;
    }

    @Override
    public void onClick(View v) {
        tutorialView.dismiss();
    }
}
