/*
 * Applies a picked colour's alpha byte to a sticker's image alpha, for example 0x80FFFFFF sets
 * alpha 128. It acts only while that sticker is still the focused one, then redraws the sticker
 * view.
 */
package com.norvenia.photwo.editor;

import com.norvenia.photwo.controls.ColorSelectListener;
import com.norvenia.stickers.controls.ImageSticker;
import com.norvenia.stickers.controls.StickerItem;

class StickerOpacityListener implements ColorSelectListener {
    final EditorMenuController controller;
    final StickerItem sticker;

    StickerOpacityListener(EditorMenuController controller, StickerItem sticker) {
        this.controller = controller;
        this.sticker = sticker;
    }

    @Override
    public void onColorSelected(int color) {
        if ((controller.stickerView != null) && controller.stickerView.getFocusedSticker() == sticker) {
            ((ImageSticker) sticker).setImageAlpha(color >>> 24);
            controller.stickerView.invalidate();
        }
    }
}
