/*
 * Loads the bitmap behind a sticker URI synchronously and hands it to the callback before
 * returning, choosing between a Picasso request and direct file decoding based on maxSize and the
 * kind of URI.
 */
package com.norvenia.photwo.service;

import android.net.Uri;

import com.norvenia.photwo.loaders.PicassoHelper;
import com.norvenia.photwo.utils.BitmapLoader;
import com.norvenia.photwo.utils.UriUtils;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.gesture.ImageLoadCallback;
import com.norvenia.stickers.gesture.ImageLoader;

class ResultImageLoader implements ImageLoader {
    final ResultProcessor processor;
    final int maxSize;

    ResultImageLoader(ResultProcessor processor, int maxSize) {
        this.processor = processor;
        this.maxSize = maxSize;
    }

    @Override
    public void loadImage(Uri data, StickerItem item, ImageLoadCallback callback) {
        Uri uri = UriUtils.resolveStickerUri(processor.getApplicationContext(), data);
        try {
            // A maxSize under 64, for example 32, skips sizing and loads the image through an
            // unsized Picasso request, blocking until the bitmap is ready.
            if (maxSize < 64) {
                callback.onBitmapLoaded(PicassoHelper.createRequest(processor.getApplicationContext(), uri).get());
            } else if (!UriUtils.isDecorUri(data) && "file".equals(uri.getScheme())) {
                String path = uri.getPath();
                callback.onBitmapLoaded(BitmapLoader.decodeFile(path, BitmapLoader.getDecodeOptions(path, BitmapLoader.getTargetSize(maxSize))));
            } else {
                // Every other URI, including decor ones and non-file schemes, is requested at a
                // fixed size of 1200 whatever maxSize is.
                callback.onBitmapLoaded(PicassoHelper.createSizedRequest(processor.getApplicationContext(), uri, 1200).get());
            }
        } catch (Exception e) {
            // Any failure is rethrown unchecked, with the resolved URI string as the message.
            throw new RuntimeException(uri.toString());
        }
    }
}
