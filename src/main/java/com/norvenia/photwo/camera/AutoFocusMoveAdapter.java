/*
 * Relays continuous-focus movement to its FocusManager. A start stops the posted reset and stamps
 * lastFocusTime so that runAfterFocus defers actions. A stop finishes the focus cycle.
 */
package com.norvenia.photwo.camera;

import android.hardware.Camera;

class AutoFocusMoveAdapter implements Camera.AutoFocusMoveCallback {

    final FocusManager focusManager;

    AutoFocusMoveAdapter(FocusManager focusManager) {
        this.focusManager = focusManager;
    }

    @Override
    public void onAutoFocusMoving(boolean start, Camera camera) {
        if (start) {
            focusManager.cancelFocusReset();
            focusManager.lastFocusTime = System.currentTimeMillis();
        } else {
            focusManager.onFocusFinished();
        }
    }
}
