/*
 * Sticker image loader that resolves the URI and fetches the bitmap synchronously through a
 * Picasso request inside one try block. Failures in resolution, fetch or callback all become a
 * RuntimeException.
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

final class StickerUriLoader implements ImageLoader {
    final Context context;

    StickerUriLoader(Context context) {
        this.context = context;
    }

    @Override
    public void loadImage(Uri uri, StickerItem s, ImageLoadCallback callback) {
        try {
            Uri resolved = UriUtils.resolveStickerUri(context, uri);
            Bitmap bitmap = PicassoHelper.createRequest(context, resolved).get();
            callback.onBitmapLoaded(bitmap);
        } catch (Exception e) {
            // The message carries the original, unresolved URI, not the resolved one.
            throw new RuntimeException(uri.toString());
        }
    }
}
