package com.norvenia.photwo.view;

/**
 * Clears the pressed look after the capture action.
 */
class ResetPressedTask implements Runnable {
    final CaptureTimeoutAnimation animation;

    ResetPressedTask(CaptureTimeoutAnimation timeout) {
        this.animation = timeout;
    }

    @Override
    public void run() {
        animation.timeout.setPressed(false);
    }
}
