/*
 * Receives a loaded image either as a Bitmap or as a Drawable.
 */
package com.norvenia.stickers.gesture;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageLoadCallback {

    void onBitmapLoaded(Bitmap bitmap);

    void onDrawableLoaded(Drawable drawable);
}
