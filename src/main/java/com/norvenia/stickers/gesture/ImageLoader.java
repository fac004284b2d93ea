package com.norvenia.stickers.gesture;

import android.net.Uri;

import com.norvenia.stickers.controls.StickerItem;

/**
 * Async source of sticker images.
 */
public interface ImageLoader {

    /**
     * loads the image for the provided uri and sticker
     * and delivers it using the callback instance
     */
    void loadImage(Uri uri, StickerItem sticker, ImageLoadCallback imageLoadCallback);
}
