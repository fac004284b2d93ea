/*
 * Forwards every tilt reading to the collage item's sticker view; CollageItemFragment registers it
 * on resume and unregisters it on pause.
 */
package com.norvenia.photwo.fragments;

import com.norvenia.photwo.sensor.TiltListener;
import com.norvenia.photwo.sensor.TiltState;

class HeadTrackingListener implements TiltListener {
    final CollageItemFragment fragment;

    HeadTrackingListener(CollageItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTilt(TiltState state) {
        fragment.stickersView.setHeadTrackingData(state);
    }
}
