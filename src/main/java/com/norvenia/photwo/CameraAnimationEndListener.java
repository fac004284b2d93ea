/*
 * Animation listener that removes a given view from the camera activity's preview container
 * through a delayed helper once its animation ends. Start and repeat events are ignored.
 */
package com.norvenia.photwo;

import android.view.View;
import android.view.animation.Animation;

import com.norvenia.photwo.utils.UiUtils;

class CameraAnimationEndListener implements Animation.AnimationListener {
    final CameraActivity activity;
    final View view;

    CameraAnimationEndListener(CameraActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        UiUtils.removeViewDelayed(activity.previewContainer, view);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
