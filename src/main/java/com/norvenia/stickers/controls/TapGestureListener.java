/*
 * Forwards taps to the view's state listener: a confirmed single tap goes to onTouchDown, and its
 * result is returned; a double tap goes to onTouchUp.
 */
package com.norvenia.stickers.controls;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

    final StickersImageView imageView;

    TapGestureListener(StickersImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (null != imageView.stickerStateListener) {
            imageView.stickerStateListener.onTouchUp(e);
        }
        // The base class returns false here, so the double tap is not consumed.
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return null != imageView.stickerStateListener && imageView.stickerStateListener.onTouchDown(e);
    }
}
