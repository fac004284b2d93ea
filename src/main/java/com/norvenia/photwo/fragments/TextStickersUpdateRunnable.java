/*
 * Runnable that, when run, asks the text stickers fragment to adjust the sticker position.
 */
package com.norvenia.photwo.fragments;

class TextStickersUpdateRunnable implements Runnable {

    final TextStickersFragment fragment;

    TextStickersUpdateRunnable(TextStickersFragment textStickersFragment) {
        fragment = textStickersFragment;
    }

    @Override
    public void run() {
        fragment.adjustStickerPosition();
    }

}
