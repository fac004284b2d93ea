/*
 * Re-encodes a cropped JPEG strip by strip with stickers drawn on, using BitmapRegionDecoder. Only
 * each strip's crop rectangle is decoded, so no column copying is needed. Each strip is made
 * mutable if required, drawn on through ImageProcessor.drawStickers with its first row, and
 * written in order to a JPEGLibEncoder sized to the crop. The encoder must initialise before any
 * write. It is closed at the end of a successful run or in the catch, and the region decoder is
 * recycled in finally. ImageProcessor uses this path from GINGERBREAD_MR1 up.
 */
package com.norvenia.photwo.export;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;

import com.norvenia.photwo.service.InterruptibleIntentService;
import com.norvenia.photwo.service.ProgressListener;
import com.norvenia.stickers.controls.StickerItem;

import java.util.List;

import org.libjpeg.turbo.JPEGLibEncoder;

class TiledJpegEncoder {
    /**
     * The caller must use the returned bitmap. An immutable input is copied to a mutable one and
     * the original is recycled, so the passed reference may no longer be usable.
     */
    private static Bitmap drawStickers(Bitmap bitmap, int y, int viewWidth, int viewHeight, int degreesRotation, List<StickerItem> stickers) {
        Bitmap.Config config = bitmap.getConfig();

        // getConfig can return null, in which case the copy falls back to ARGB_8888.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        if (!bitmap.isMutable()) {
            Bitmap newBitmap = bitmap.copy(config, true);
            bitmap.recycle();
            bitmap = newBitmap;
        }

        Canvas c = new Canvas(bitmap);

        ImageProcessor.drawStickers(c, y, viewWidth, viewHeight, degreesRotation, stickers);

        return bitmap;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public void encodeRegions(String destPath, String imgPath, ProgressListener progress, int degreesRotation, List<StickerItem> stickers, RectF cropRect, float rotation) throws Exception {
        long start = System.currentTimeMillis();
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(imgPath, true);
        JPEGLibEncoder encoder = null;

        try {
            int fullWidth = decoder.getWidth();
            int fullHeight = decoder.getHeight();
            Rect cropped = new Rect((int) (fullWidth * cropRect.left), (int) (fullHeight * cropRect.top), (int) (fullWidth * cropRect.right), (int) (fullHeight * cropRect.bottom));
            int width = cropped.width();
            int height = cropped.height();
            encoder = new JPEGLibEncoder(destPath, width, height);

            // A false init stops the run before any strip is decoded. The catch then closes the
            // encoder.
            if (!encoder.init()) {
                throw new Exception("JPEGLibEncoder init error");
            }

            // Strips hold about 800000 pixels: a 2000-wide crop gives 400 rows, and 3000 rows then
            // need 8 strips. A crop width of 0 makes this division throw.
            int steps = 800000 / width;
            int hSteps = (int) Math.ceil((double) height / steps);
            long jniTime = 0;
            long drawTime = 0;
            Rect rect = new Rect();

            for (int i = 0; i < hSteps; i++) {
                if (progress != null) {
                    progress.onProgress(i*100/hSteps);
                }
                int h = Math.min(height, (i + 1) * steps);
                // rect is in full-image pixels: rows offset by the crop top, columns limited to
                // the crop. The decoded strip is therefore already crop width.
                rect.set(cropped.left, cropped.top + i * steps, cropped.right, h + cropped.top);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Mutable decoding is only available from HONEYCOMB. On older SDKs the strip
                    // comes back immutable, and drawStickers copies it.
                    options.inMutable = true;
                }

                Bitmap bitmap = decoder.decodeRegion(rect, options);

                try {
                    long st = System.currentTimeMillis();
                    // The reassignment matters because drawStickers may return a new bitmap.
                    // Without it, finally would recycle the already recycled original and leak the
                    // copy.
                    bitmap = drawStickers(bitmap, i * steps, width, height, degreesRotation, stickers);
                    drawTime += System.currentTimeMillis() - st;
                    st = System.currentTimeMillis();
                    // write reports failure as a non-empty string, which is turned into an
                    // exception here.
                    String error = encoder.write(bitmap);
                    jniTime += System.currentTimeMillis() - st;

                    if (error != null && error.length() > 0) {
                        throw new Exception("JPEGLibEncoder write error");
                    }
                } finally {
                    bitmap.recycle();
                }
            }

            String error = encoder.close();
            // Clearing encoder stops the catch block from closing it again. Its close error is
            // thrown only after the timing log.
            encoder = null;
            long total = System.currentTimeMillis() - start;
            Log.i("JPEGTime", "Time = " + total + "; hSteps = " + hSteps + "; jniTime = " + jniTime + "; drawTime = " + drawTime);

            if (error != null && error.length() > 0) {
                throw new Exception("JPEGLibEncoder close error");
            }

            // This runs only after the output is complete. Anything it raises goes through the
            // catch with the encoder already null.
            InterruptibleIntentService.checkInterrupted();
        } catch (Exception e) {
            e.printStackTrace();
            // A strip that failed leaves the encoder open; it is closed here with its file.
            if (encoder != null) encoder.close();
            throw e;
        } finally {
            decoder.recycle();
        }
    }
}
