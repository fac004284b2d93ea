package com.norvenia.photwo.fragments;

import com.norvenia.photwo.controls.ColorSelectListener;
import com.norvenia.stickers.controls.TextSticker;

/**
 * Applies a picked color to the captured sticker, which need not still be the focused one.
 */
class TextStickerValueListener implements ColorSelectListener {

    final TextStickersFragment fragment;
    final TextSticker text;

    TextStickerValueListener(final TextStickersFragment tf, TextSticker sticker) {
        fragment = tf;
        text = sticker;
    }

    @Override
    public void onColorSelected(int value) {
        text.setColor(value);
        if (fragment.getStickersView() != null) fragment.getStickersView().invalidate();
        fragment.notifyPrimary();
    }

}
