/*
 * Forwards the end of a one-shot autofocus to its FocusManager. FocusManager then finishes the
 * focus cycle and fades out the marker, whatever the result.
 */
package com.norvenia.photwo.camera;

import android.hardware.Camera;

class AutoFocusAdapter implements Camera.AutoFocusCallback {

    final FocusManager focusManager;

    AutoFocusAdapter(FocusManager focusManager) {
        this.focusManager = focusManager;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        focusManager.onFocusFinished();
        focusManager.updateFocusView(false);
    }
}
