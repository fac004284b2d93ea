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

/**
 * A strip-wise crop and sticker pipeline that reads strips with a native JPEG decoder instead of
 * BitmapRegionDecoder.
 */
class RegionJpegTranscoder {
    /**
     * Draws in place and assumes the decoder returns a mutable bitmap.
     */
    private static void drawStickers(Bitmap bitmap, int y, int viewWidth, int viewHeight, int degreesRotation, List<StickerItem> stickers) {
        Canvas c = new Canvas(bitmap);
        ImageProcessor.drawStickers(c, y, viewWidth, viewHeight, degreesRotation, stickers);
    }

    public void transcodeRegions(String destPath, String imgPath, ProgressListener progress, int degreesRotation, List<StickerItem> stickers, RectF cropRect, float scale) throws Exception {
        long start = System.currentTimeMillis();
        JPEGLibDecoder decoder = new JPEGLibDecoder(imgPath);
        long readTime = 0;

        try {
            BitmapFactory.Options info = new BitmapFactory.Options();
            info.inJustDecodeBounds = true;
            // Reads only the image bounds to get its full size, without decoding pixels.
            BitmapFactory.decodeFile(imgPath, info);
            int fullWidth = info.outWidth;
            int fullHeight = info.outHeight;
            Rect cropped = new Rect((int) (fullWidth * cropRect.left), (int) (fullHeight * cropRect.top), (int) (fullWidth * cropRect.right), (int) (fullHeight * cropRect.bottom));
            int width = cropped.width();
            int height = cropped.height();
            JPEGLibEncoder encoder = new JPEGLibEncoder(destPath, width, height);
            int steps = 800000 / width;
            int hSteps = (int) Math.ceil((double) height / steps);
            long jniTime = 0;
            Rect rect = new Rect();

            for (int i = 0; i < hSteps; i++) {
                if (progress != null) {
                    progress.onProgress(i*100/hSteps);
                }

                int h = Math.min(height, (i + 1) * steps);
                rect.set(cropped.left, cropped.top + i * steps, cropped.right, h + cropped.top);
                long st = System.currentTimeMillis();
                // The decoder reads the next strip of rect.height() rows in sequence; the rect's
                // left, right and top are not passed to it.
                Bitmap bitmap = decoder.a(rect.height());
                readTime += System.currentTimeMillis() - st;

                try {
                    drawStickers(bitmap, i * steps, width, height, degreesRotation, stickers);
                    st = System.currentTimeMillis();
                    // The write result is ignored here, unlike the close result below.
                    encoder.a(bitmap);
                    jniTime += System.currentTimeMillis() - st;
                } finally {
                    bitmap.recycle();
                }
            }

            String error = encoder.b();

            if (error != null && error.length() > 0) {
                throw new Exception("JPEGLibEncoder close error");
            }

            long total = System.currentTimeMillis() - start;
            Log.i("JPEGTime", "Time = " + total + "; hSteps = " + hSteps + "; jniTime = " + jniTime + "; readTime = " + readTime);
            InterruptibleIntentService.checkInterrupted();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The decoder is always closed. A close error thrown here replaces any exception
            // already in flight.
            String error = decoder.a();

            if (error != null && error.length() > 0) {
                throw new Exception("JPEGLibDecoder close error");
            }
        }
    }
}
