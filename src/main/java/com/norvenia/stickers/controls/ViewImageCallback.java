/*
 * Image-load callback that hands a loaded bitmap or drawable straight to the view. A bitmap that
 * is already recycled is rejected with an IllegalStateException whose message includes the view's
 * image URI.
 */
package com.norvenia.stickers.controls;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.norvenia.stickers.gesture.ImageLoadCallback;

class ViewImageCallback implements ImageLoadCallback {

    final StickersImageView view;

    ViewImageCallback(StickersImageView view) {
        this.view = view;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap.isRecycled()) {
            throw new IllegalStateException(StickersImageView.TAG + " Bitmap (" + view.imageUri.toString() + ") is recycled!");
        }
        view.setImageBitmap(bitmap);
    }

    @Override
    public void onDrawableLoaded(Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
