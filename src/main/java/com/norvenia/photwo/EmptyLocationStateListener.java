package com.norvenia.photwo;

import com.norvenia.photwo.utils.LocationStateListener;

/**
 * Listener with no behaviour, used where a LocationStateListener is required.
 */
class EmptyLocationStateListener implements LocationStateListener {
    final CameraActivity activity;

    EmptyLocationStateListener(CameraActivity activity) {
        this.activity = activity;
    }

    /**
     * Nothing to do once location is ready.
     */
    @Override
    public void onReady() {

    }

    /**
     * Changes in availability are ignored.
     */
    @Override
    public void onChanged(boolean available) {

    }
}
