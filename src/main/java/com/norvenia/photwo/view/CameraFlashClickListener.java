/*
 * Click listener that advances a CameraFlashButton to its next mode through cycleMode on every
 * tap.
 */
package com.norvenia.photwo.view;

import android.view.View;

class CameraFlashClickListener implements View.OnClickListener {
    final CameraFlashButton button;

    CameraFlashClickListener(CameraFlashButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        button.cycleMode();
    }
}
