/*
 * Serves as the listener of a view's exit animation, and its start and repeat callbacks do
 * nothing. The removal is handed to UiUtils.removeViewDelayed together with the root passed in
 * here.
 */
package com.norvenia.photwo;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.norvenia.photwo.utils.UiUtils;

/**
 * Once the exit animation ends, removes the animated view from its parent.
 */
class RemoveAnimationListener implements Animation.AnimationListener {
    final CameraActivity activity;
    final View view;
    final ViewGroup root;

    RemoveAnimationListener(CameraActivity activity, View view, ViewGroup root) {
        this.activity = activity;
        this.view = view;
        this.root = root;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        UiUtils.removeViewDelayed(root, view);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
