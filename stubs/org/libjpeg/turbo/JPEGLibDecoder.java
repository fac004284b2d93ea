// Stand-in for org.libjpeg.turbo.JPEGLibDecoder (the app's native libjpeg-turbo wrapper): reads a JPEG strip by strip with BitmapRegionDecoder.
package org.libjpeg.turbo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;

public class JPEGLibDecoder {

    private BitmapRegionDecoder decoder;
    private int nextRow;
    private String error = "";

    /** A file that cannot be opened is reported by close() and gives no strips. */
    public JPEGLibDecoder(String path) {
        try {
            decoder = BitmapRegionDecoder.newInstance(path, false);
        } catch (IOException e) {
            error = "cannot open " + path + ": " + e.getMessage();
        }
    }

    /**
     * The next strip of up to rows rows, full image width, as a mutable bitmap; null once the
     * image is read to its end or on failure.
     */
    public Bitmap read(int rows) {
        if (decoder == null || nextRow >= decoder.getHeight()) {
            return null;
        }
        int bottom = Math.min(nextRow + rows, decoder.getHeight());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        Bitmap strip = decoder.decodeRegion(new Rect(0, nextRow, decoder.getWidth(), bottom), options);
        if (strip == null) {
            error = "cannot decode rows " + nextRow + " to " + bottom;
            return null;
        }
        nextRow = bottom;
        if (!strip.isMutable()) {
            Bitmap copy = strip.copy(Bitmap.Config.ARGB_8888, true);
            strip.recycle();
            strip = copy;
        }
        return strip;
    }

    /** Closes the file; returns the first error seen, or an empty string. */
    public String close() {
        if (decoder != null) {
            decoder.recycle();
            decoder = null;
        }
        return error;
    }
}
