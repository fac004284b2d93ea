/*
 * Forwards only the end of the capture timeout animation to CaptureTimeout.finishSwipe; start and
 * repeat events are ignored.
 */
package com.norvenia.photwo.view;

import android.view.animation.Animation;

class CaptureTimeoutAnimationListener implements Animation.AnimationListener {
    final CaptureTimeout timeout;

    CaptureTimeoutAnimationListener(CaptureTimeout timeout) {
        this.timeout = timeout;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        timeout.finishSwipe();
    }
}
