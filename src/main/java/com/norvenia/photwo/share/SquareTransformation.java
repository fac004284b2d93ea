/*
 * Picasso transformation that pads a loaded bitmap to a black-backed square via
 * ShareUtils.squareBitmap and recycles the original.
 */
package com.norvenia.photwo.share;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

class SquareTransformation implements Transformation {

    final ShareTask task;

    SquareTransformation(ShareTask task) {
        this.task = task;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap squared = ShareUtils.squareBitmap(source);
        // The source is recycled only when a new bitmap replaced it, because Picasso must not get
        // a recycled bitmap back.
        if (squared != source) {
            source.recycle();
        }
        return squared;
    }

    @Override
    public String key() {
        // Picasso uses this key to tell transformed results apart in its cache.
        return "inst_squared";
    }
}
