package com.norvenia.photwo.fragments;

import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Empties the popup container once its hide animation has run, unless another popup was opened
 * in the meantime.
 */
class PopupHideAnimationListener implements Animation.AnimationListener {

    final TextStickersFragment fragment;
    final ViewGroup popup;

    PopupHideAnimationListener(TextStickersFragment textStickersFragment, ViewGroup popup) {
        fragment = textStickersFragment;
        this.popup = popup;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This is checked at the end of the animation, not at its start. If a popup was opened
        // meanwhile, the container keeps its views.
        if (fragment.popup == Popups.None) {
            popup.removeAllViews();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
