/*
 * Sticker touch handler for ForegroundPreview that acts only on removal. When the removed sticker
 * is the preview's frame sticker, it calls removeFrameSticker. onTouchDown returns false, and
 * every other callback does nothing.
 */
package com.norvenia.photwo.view;

import android.view.MotionEvent;

import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.controls.StickerTouchHandler;

class ForegroundStickersListener implements StickerTouchHandler {
    final ForegroundPreview preview;

    ForegroundStickersListener(ForegroundPreview preview) {
        this.preview = preview;
    }

    @Override
    public boolean onTouchDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchUp(MotionEvent e) {
    }

    @Override
    public void cancelGesture() {
    }

    @Override
    public void endGesture() {
    }

    @Override
    public void onStickerAdded(StickerItem sticker) {
    }

    @Override
    public void onStickerSelected(StickerItem sticker) {
    }

    @Override
    public void onStickerDeselected(StickerItem sticker) {
    }

    @Override
    public void onStickerRemoved(StickerItem sticker) {
        // Compares by identity, so removing any other sticker leaves the frame sticker in place.
        if (preview.frameSticker != null && sticker == preview.frameSticker) {
            preview.removeFrameSticker(preview.frameSticker);
        }
    }
}
