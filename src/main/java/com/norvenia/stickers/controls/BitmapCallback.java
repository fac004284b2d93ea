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
    public void onBitmapLoaded(Bitmap out) {
        // A recycled bitmap cannot be drawn, so this fails right away instead of failing later in
        // drawing.
        if (out.isRecycled()) {
            throw new IllegalStateException(ImageSticker.TAG2 + " Bitmap (" + sticker.imageUri.toString() + ") is recycled!");
        }
        sticker.sourceBitmap = out;
        ((ImageSticker) sticker).bounds.right = out.getWidth();
        ((ImageSticker) sticker).bounds.bottom = out.getHeight();
        // update the aspect ratio to match the loaded image
        float ratio = ((ImageSticker) sticker).bounds.right / ((ImageSticker) sticker).bounds.bottom;

        sticker.setAspectRatio(ratio);
        // Only bitmap drawables are accepted; other drawable types are ignored, so nothing is
        // loaded.
        sticker.updateMatrix();
    }

    @Override
    public void onDrawableLoaded(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            onBitmapLoaded(((BitmapDrawable) drawable).getBitmap());
        }
    }
}
