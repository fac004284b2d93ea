/*
 * Runs as a Picasso transformation: transform returns the source unchanged, so the pass only
 * computes the colour and stores it, first in PaletteCache under the uri string, then through
 * PaletteStore.
 */
package com.norvenia.photwo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.norvenia.photwo.database.PaletteStore;
import com.squareup.picasso.Transformation;

/**
 * Leaves the bitmap as it is and takes its palette colour, the average of its opaque pixels,
 * into PaletteCache and the palette table. A fully transparent bitmap has no colour (null).
 */
public class ImageTransform implements Transformation {
    private final Context context;
    private final Uri uri;

    public ImageTransform(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // A 16x16 scaled copy caps the work at 256 pixels whatever the source size.
        Bitmap small = Bitmap.createScaledBitmap(source, 16, 16, true);
        long r = 0, g = 0, b = 0;
        int count = 0;
        for (int y = 0; y < small.getHeight(); y++) {
            for (int x = 0; x < small.getWidth(); x++) {
                int pixel = small.getPixel(x, y);
                // Partly transparent pixels count fully; alpha does not weight the average.
                if (Color.alpha(pixel) != 0) {
                    r += Color.red(pixel);
                    g += Color.green(pixel);
                    b += Color.blue(pixel);
                    count++;
                }
            }
        }
        // createScaledBitmap may hand back the source itself, and recycling that would break the
        // returned bitmap.
        if (small != source) {
            small.recycle();
        }
        // Each channel mean truncates, e.g. red 301 over 2 pixels gives 150; count zero stores
        // null instead of dividing by zero.
        Integer color = count == 0 ? null : Color.rgb((int) (r / count), (int) (g / count), (int) (b / count));
        PaletteCache.PaletteColor paletteColor = new PaletteCache.PaletteColor(color);
        PaletteCache.put(uri.toString(), paletteColor);
        PaletteStore.savePalette(context, uri, paletteColor);
        return source;
    }

    @Override
    public String key() {
        // The key ignores uri, so every instance reports the same one.
        return "palette";
    }
}
