/*
 * Runnable posted on the focus view that ends a focus cycle when its delay runs out.
 */
package com.norvenia.photwo.camera;

class FocusResetTask implements Runnable {

    final FocusManager focusManager;

    FocusResetTask(FocusManager focusManager) {
        this.focusManager = focusManager;
    }

    @Override
    public void run() {
        focusManager.onFocusFinished();
    }
}
