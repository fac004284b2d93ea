/*
 * Re-encodes a cropped JPEG strip by strip with stickers drawn on. The libjpeg-turbo decoder reads
 * full-width rows in sequence. Each strip is cut to the crop's columns, drawn on through
 * ImageProcessor.drawStickers with the strip's starting row, and written in order to a
 * JPEGLibEncoder sized to the crop. The decoder is closed in finally on every path. The encoder is
 * closed either at the end of a successful run or in the catch. ImageProcessor uses this path
 * below GINGERBREAD_MR1.
 */
package com.norvenia.photwo.export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.norvenia.photwo.service.InterruptibleIntentService;
import com.norvenia.photwo.service.ProgressListener;
import com.norvenia.stickers.controls.StickerItem;

import java.util.List;

import org.libjpeg.turbo.JPEGLibDecoder;
import org.libjpeg.turbo.JPEGLibEncoder;

class RegionJpegTranscoder {
    /**
     * The bitmap passed in comes from Bitmap.createBitmap and is mutable, so it can be drawn on
     * directly.
     */
    private static void drawStickers(Bitmap bitmap, int y, int viewWidth, int viewHeight, int degreesRotation, List<StickerItem> stickers) {
        Canvas c = new Canvas(bitmap);
        ImageProcessor.drawStickers(c, y, viewWidth, viewHeight, degreesRotation, stickers);
    }

    public void transcodeRegions(String destPath, String imgPath, ProgressListener progress, int degreesRotation, List<StickerItem> stickers, RectF cropRect, float rotation) throws Exception {
        long start = System.currentTimeMillis();
        JPEGLibDecoder decoder = new JPEGLibDecoder(imgPath);
        long readTime = 0;
        JPEGLibEncoder encoder = null;

        try {
            BitmapFactory.Options info = new BitmapFactory.Options();
            info.inJustDecodeBounds = true;
            // A bounds-only decode gives the full image size without allocating its pixels.
            BitmapFactory.decodeFile(imgPath, info);
            int fullWidth = info.outWidth;
            int fullHeight = info.outHeight;
            // The normalized crop is converted to pixels and truncated. For example, a 4000 by
            // 3000 image with crop (0.1,0,0.6,1) gives (400,0,2400,3000), which is 2000 wide.
            Rect cropped = new Rect((int) (fullWidth * cropRect.left), (int) (fullHeight * cropRect.top), (int) (fullWidth * cropRect.right), (int) (fullHeight * cropRect.bottom));
            int width = cropped.width();
            int height = cropped.height();
            encoder = new JPEGLibEncoder(destPath, width, height);
            // Rows per strip are chosen so that a strip holds about 800000 pixels. A 2000-wide
            // crop gives 400 rows, and a 3000-high crop then needs ceil(3000/400)=8 strips, the
            // last only 200 rows high. A crop width of 0 makes this division throw.
            int steps = 800000 / width;
            int hSteps = (int) Math.ceil((double) height / steps);
            long jniTime = 0;
            Rect rect = new Rect();
            // The decoder reads full-width strips in sequence from the top, so the rows above the
            // crop are read and dropped first.
            for (int skipped = 0; skipped < cropped.top; skipped += steps) {
                // The min keeps the last skip from reading past the crop top. A top of 900 with
                // 400-row strips reads 400, 400, then 100 rows. Each skipped strip is recycled at
                // once.
                decoder.read(Math.min(steps, cropped.top - skipped)).recycle();
            }

            for (int i = 0; i < hSteps; i++) {
                if (progress != null) {
                    // The percentage counts strips started, so it ranges from 0 up to just below
                    // 100.
                    progress.onProgress(i*100/hSteps);
                }

                // h is the strip's end row within the crop, clamped to the crop height. In the
                // example above, strip 7 ends at min(3000, 3200)=3000, so it covers crop rows 2800
                // to 3000.
                int h = Math.min(height, (i + 1) * steps);
                rect.set(cropped.left, cropped.top + i * steps, cropped.right, h + cropped.top);
                long st = System.currentTimeMillis();
                // The decoder reads the next strip of rect.height() rows in sequence at full width;
                // the crop's columns are copied out of it.
                Bitmap strip = decoder.read(rect.height());
                Bitmap bitmap = Bitmap.createBitmap(width, strip.getHeight(), Bitmap.Config.ARGB_8888);
                // The offset -cropped.left puts the crop's first column at x 0. Columns past the
                // crop width fall outside the bitmap and are dropped.
                new Canvas(bitmap).drawBitmap(strip, -cropped.left, 0, null);
                strip.recycle();
                readTime += System.currentTimeMillis() - st;

                try {
                    // i * steps is the strip's first row within the crop, which drawStickers needs
                    // to place stickers. The view size is the crop's size.
                    drawStickers(bitmap, i * steps, width, height, degreesRotation, stickers);
                    st = System.currentTimeMillis();
                    encoder.write(bitmap);
                    jniTime += System.currentTimeMillis() - st;
                } finally {
                    // Recycling in finally frees the strip even when drawing or writing throws.
                    bitmap.recycle();
                }
            }

            // close reports failure as a non-empty string. Clearing encoder stops the catch block
            // from closing it a second time.
            String error = encoder.close();
            encoder = null;

            if (error != null && error.length() > 0) {
                throw new Exception("JPEGLibEncoder close error");
            }

            long total = System.currentTimeMillis() - start;
            Log.i("JPEGTime", "Time = " + total + "; hSteps = " + hSteps + "; jniTime = " + jniTime + "; readTime = " + readTime);
            // This runs only after the output is complete. Anything it raises goes through the
            // catch, which finds the encoder already null.
            InterruptibleIntentService.checkInterrupted();
        } catch (Exception e) {
            e.printStackTrace();
            // A strip that failed leaves the encoder open; it is closed here with its file.
            if (encoder != null) encoder.close();
            throw e;
        } finally {
            // An error here throws from finally and replaces any exception already propagating
            // from the try or catch.
            String error = decoder.close();

            if (error != null && error.length() > 0) {
                throw new Exception("JPEGLibDecoder close error");
            }
        }
    }
}
