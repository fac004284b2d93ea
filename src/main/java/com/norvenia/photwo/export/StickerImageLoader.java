/*
 * Sticker image loader that resolves the URI, fetches the bitmap synchronously through a Picasso
 * request and hands it to the callback. Any failure in the fetch or callback is rethrown as a
 * RuntimeException carrying the resolved URI.
 */
package com.norvenia.photwo.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.norvenia.photwo.loaders.PicassoHelper;
import com.norvenia.photwo.utils.UriUtils;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.gesture.ImageLoadCallback;
import com.norvenia.stickers.gesture.ImageLoader;

final class StickerImageLoader implements ImageLoader {
    final Context context;

    StickerImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public void loadImage(Uri uri, StickerItem s, ImageLoadCallback callback) {
        // Resolution happens outside the try, so its exceptions propagate unchanged.
        uri = UriUtils.resolveStickerUri(context, uri);
        try {
            Bitmap bitmap = PicassoHelper.createRequest(context, uri).get();
            callback.onBitmapLoaded(bitmap);
        } catch (Exception e) {
            throw new RuntimeException(uri.toString());
        }
    }
}
