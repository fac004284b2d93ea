package com.norvenia.photwo;

import com.norvenia.photwo.utils.CameraListener;

/**
 * Listener with no behaviour, used where a CameraListener is required.
 */
class EmptyCameraListener implements CameraListener {
    final CameraActivity activity;

    EmptyCameraListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onChanged(boolean enabled) {

    }
}
