/*
 * Picasso Target that hands a loaded bitmap straight to the sticker ImageLoadCallback. Placeholder
 * and failure notifications are not forwarded to the callback.
 */
package com.norvenia.photwo.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.norvenia.stickers.gesture.ImageLoadCallback;

class PicassoBitmapTarget implements Target {
    final BackgroundPreviewImageLoader parent;
    final ImageLoadCallback callback;

    PicassoBitmapTarget(BackgroundPreviewImageLoader parent, ImageLoadCallback callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        callback.onBitmapLoaded(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
