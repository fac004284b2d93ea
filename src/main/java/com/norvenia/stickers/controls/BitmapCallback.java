/*
 * Receives the image loaded for an ImageSticker and installs it: the bitmap becomes the sticker's
 * source, its pixel size becomes the bounds and aspect ratio (a 400 by 200 bitmap gives 2.0), and
 * the image matrix is recomputed.
 */
package com.norvenia.stickers.controls;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.norvenia.stickers.gesture.ImageLoadCallback;

class BitmapCallback implements ImageLoadCallback {
    final ImageSticker sticker;

    BitmapCallback(ImageSticker sticker) {
        this.sticker = sticker;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A recycled bitmap cannot be drawn, so loading fails at once with the sticker's URI in
        // the message.
        if (bitmap.isRecycled()) {
            throw new IllegalStateException(ImageSticker.TAG + " Bitmap (" + sticker.imageUri.toString() + ") is recycled!");
        }
        sticker.sourceBitmap = bitmap;
        sticker.bounds.right = bitmap.getWidth();
        sticker.bounds.bottom = bitmap.getHeight();
        // update the aspect ratio to match the loaded image
        float ratio = sticker.bounds.right / sticker.bounds.bottom;

        sticker.setAspectRatio(ratio);
        sticker.updateMatrix();
    }

    @Override
    public void onDrawableLoaded(Drawable drawable) {
        // Drawables of any other type are ignored, which leaves the sticker without a source
        // bitmap.
        if (drawable instanceof BitmapDrawable) {
            onBitmapLoaded(((BitmapDrawable) drawable).getBitmap());
        }
    }
}
