// Stand-in for org.libjpeg.turbo.JPEGLibEncoder (the app's native libjpeg-turbo wrapper): stitches strips into one Bitmap and writes it as JPEG.
package org.libjpeg.turbo;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.FileOutputStream;
import java.io.IOException;

public class JPEGLibEncoder {

    private static final int QUALITY = 90;
    private final String destPath;
    private final int width;
    private final int height;
    private Bitmap image;
    private int nextRow;

    public JPEGLibEncoder(String destPath, int width, int height) {
        this.destPath = destPath;
        this.width = width;
        this.height = height;
    }

    /** Makes the width x height image that the strips fill; false when it cannot be made. */
    public boolean init() {
        try {
            image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            nextRow = 0;
            return true;
        } catch (IllegalArgumentException | OutOfMemoryError e) {
            return false;
        }
    }

    /**
     * Copies the strip below the rows already written; returns an error text, or an empty string.
     * The encoder sets itself up on the first strip when init() was not called.
     */
    public String write(Bitmap strip) {
        if (image == null && !init()) {
            return "cannot create a " + width + "x" + height + " image";
        }
        if (nextRow + strip.getHeight() > height) {
            return "strip ends at row " + (nextRow + strip.getHeight()) + ", past the image height " + height;
        }
        new Canvas(image).drawBitmap(strip, 0, nextRow, null);
        nextRow += strip.getHeight();
        return "";
    }

    /** Writes the image to the destination as JPEG and frees it; returns an error text, or "". */
    public String close() {
        if (image == null) {
            return "nothing was written";
        }
        try {
            FileOutputStream out = new FileOutputStream(destPath);
            try {
                if (!image.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                    return "JPEG compression failed";
                }
            } finally {
                out.close();
            }
            return "";
        } catch (IOException e) {
            return "cannot write " + destPath + ": " + e.getMessage();
        } finally {
            image.recycle();
            image = null;
        }
    }
}
