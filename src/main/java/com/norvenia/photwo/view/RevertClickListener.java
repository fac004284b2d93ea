/*
 * Handles the revert button. It acts only when the click comes from that button and a callback is
 * set. It keeps a reference to the callback, cancels the view's callback, and then calls
 * onReverted on the kept reference, so the notice still arrives after the cancel.
 */
package com.norvenia.photwo.view;

import android.view.View;

import com.norvenia.photwo.camera.selfie_collage.R;

class RevertClickListener implements View.OnClickListener {

    final TakePictureView takePictureView;

    RevertClickListener(TakePictureView takePictureView) {
        this.takePictureView = takePictureView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.button_revert || takePictureView.callback == null) {
            return;
        }
        TakePictureCallback callback = takePictureView.callback;
        takePictureView.cancelCallback();
        callback.onReverted();
    }
}
