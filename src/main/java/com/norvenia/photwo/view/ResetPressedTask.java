/*
 * Runnable that clears the pressed state of the animation's CaptureTimeout; it is posted 500 ms
 * after the timeout fires.
 */
package com.norvenia.photwo.view;

class ResetPressedTask implements Runnable {
    final CaptureTimeoutAnimation animation;

    ResetPressedTask(CaptureTimeoutAnimation animation) {
        this.animation = animation;
    }

    @Override
    public void run() {
        animation.timeout.setPressed(false);
    }
}
