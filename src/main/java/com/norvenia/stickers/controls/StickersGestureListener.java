/*
 * Handles gestures on the sticker view by reading and changing the view's fields. A double tap
 * reports the sticker under the touch to the state listener. A fling scrolls only when no sticker
 * has focus. A long press selects the visible sticker under the last touch and redraws the view.
 */
package com.norvenia.stickers.controls;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.norvenia.stickers.models.StickerState;

class StickersGestureListener extends GestureDetector.SimpleOnGestureListener {

    final StickersImageView imageView;

    StickersGestureListener(StickersImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (null != imageView.stickerStateListener && imageView.isEnabled() && imageView.stickersEnabled) {
            StickerItem sticker = imageView.findStickerAt(e.getX(), e.getY());

            if (sticker != null) {
                imageView.stickerStateListener.onStickerAdded(sticker);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // While a sticker is focused this returns false without ever calling tryStartFling.
        return imageView.focusedSticker == null && imageView.tryStartFling(velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Skipped during a scroll, for multi-touch presses, and while the focused sticker is in
        // the Transformed state.
        if (imageView.isEnabled()
                && imageView.stickersEnabled
                && e.getPointerCount() == 1
                && !imageView.scrolling
                && (imageView.focusedSticker == null
                    || !StickerState.Transformed.equals(imageView.focusedSticker.getStickerState())
                )
        ) {
            // Looks up the sticker at the view's stored lastTouch point, not at the event's
            // coordinates.
            StickerItem sticker = imageView.findStickerAt(imageView.lastTouch.x, imageView.lastTouch.y);

            if (sticker != null && !sticker.isHidden()) {

                imageView.selectSticker(sticker);
                imageView.invalidate();
            }
        }
    }
}
