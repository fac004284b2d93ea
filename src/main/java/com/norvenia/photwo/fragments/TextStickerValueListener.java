/*
 * Color picker listener bound to one text sticker. A chosen color is applied to that sticker, the
 * stickers view repaints if it is present, and the fragment is notified of the confirmed change.
 */
package com.norvenia.photwo.fragments;

import com.norvenia.photwo.controls.ColorSelectListener;
import com.norvenia.stickers.controls.TextSticker;

class TextStickerValueListener implements ColorSelectListener {

    final TextStickersFragment fragment;
    final TextSticker sticker;

    TextStickerValueListener(final TextStickersFragment textStickersFragment, TextSticker sticker) {
        fragment = textStickersFragment;
        this.sticker = sticker;
    }

    @Override
    public void onColorSelected(int value) {
        sticker.setColor(value);
        if (fragment.getStickersView() != null) fragment.getStickersView().invalidate();
        fragment.notifyConfirm();
    }

}
