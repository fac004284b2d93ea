/*
 * Picasso load callback that makes the last-image thumbnail view visible whether the load
 * succeeded or failed.
 */
package com.norvenia.photwo;

import com.squareup.picasso.Callback;
import com.norvenia.photwo.camera.selfie_collage.R;

class CameraLastImageCallback implements Callback {

    final CameraActivity activity;

    CameraLastImageCallback(CameraActivity activity) {
        this.activity = activity;
    }

    private void showLastThumbnail() {
        // Any exception from finding or showing the view is printed and swallowed, so the callback
        // cannot crash the activity.
        try {
            activity.setViewVisible(activity.findViewById(R.id.ivLast), true);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public void onError() {
        showLastThumbnail();
    }

    @Override
    public void onSuccess() {
        showLastThumbnail();
    }

}
