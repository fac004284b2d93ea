/*
 * Pairs a TwoImage with its loaded Bitmap or the error; both are set after construction.
 */
package com.norvenia.photwo;

import android.graphics.Bitmap;

import com.norvenia.photwo.model.TwoImage;

class ImageResult {
    public final TwoImage image;
    public Throwable error;
    public Bitmap bitmap;

    ImageResult(TwoImage image) {
        this.image = image;
    }
}
