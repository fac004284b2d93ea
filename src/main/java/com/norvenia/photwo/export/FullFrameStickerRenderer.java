/*
 * Renders a source bitmap into a new ARGB canvas of the given size. The source is optionally
 * cropped by a rectangle given as fractions, then rotated about the centre and enlarged to fill
 * the canvas, and the stickers are drawn on top through ImageProcessor. saveImage decodes the file
 * at a size bounded by the memory class and renders at that size. It writes JPEG at quality 90,
 * checks for interruption and rethrows any failure unchecked.
 */
package com.norvenia.photwo.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.norvenia.photwo.service.InterruptibleIntentService;
import com.norvenia.photwo.service.ProgressListener;
import com.norvenia.photwo.utils.BitmapLoader;
import com.norvenia.stickers.controls.StickerItem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

class FullFrameStickerRenderer {
    public static Bitmap renderBitmap(Bitmap source, int topOffset, int width, int height, int degreesRotation, List<StickerItem> stickerElements, RectF cropRect, float rotation) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect clipRect = new Rect();
        if (cropRect != null) {
            // The crop fractions scale by the source size. A left of 0.25 on an 800 px wide source
            // gives x = 200. A null crop draws the whole source.
            clipRect.set(
                    (int) (source.getWidth() * cropRect.left),
                    (int) (source.getHeight() * cropRect.top),
                    (int) (source.getWidth() * cropRect.right),
                    (int) (source.getHeight() * cropRect.bottom)
            );
        } else {
            clipRect = null;
        }

        RectF drawDestRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        RectF rotatedRect = new RectF(drawDestRect);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, drawDestRect.centerX(), drawDestRect.centerY());
        // rotatedRect becomes the bounding box of the canvas rectangle after rotation.
        matrix.mapRect(rotatedRect);

        float aspect = drawDestRect.width() / drawDestRect.height();
        // Grows the box to the canvas aspect ratio so the rotated image covers every corner. For a
        // 200x100 canvas rotated 90 degrees, the box is 100x200, which is below aspect 2, so the
        // else branch gives h = 100 and w = 200, a centred 400x200 target.
        if (rotatedRect.width() / rotatedRect.height() > aspect) {
            float w = rotatedRect.width() / 2;
            float h = w / aspect;
            rotatedRect.set(
                    rotatedRect.centerX() - w,
                    rotatedRect.centerY() - h,
                    rotatedRect.centerX() + w,
                    rotatedRect.centerY() + h
            );
        } else {
            float h = rotatedRect.height() / 2;
            float w = h * aspect;
            rotatedRect.set(
                    rotatedRect.centerX() - w,
                    rotatedRect.centerY() - h,
                    rotatedRect.centerX() + w,
                    rotatedRect.centerY() + h
            );
        }

        int state = canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(source, clipRect, rotatedRect, ImageProcessor.paint);
        canvas.restoreToCount(state);

        // Drawn after the restore, so stickers are not affected by the image rotation; topOffset
        // is used only here.
        ImageProcessor.drawStickers(canvas, topOffset, width, height, degreesRotation, stickerElements);
        return bitmap;
    }

    public void saveImage(String dstFileName, String srcFileName, ProgressListener progressListener,
                          int degreesRotation, List<StickerItem> stickerElements, RectF cropRect, float rotation) {
        try {
            Bitmap src = BitmapLoader.decodeFile(srcFileName,
                    BitmapLoader.getDecodeOptions(srcFileName,
                            BitmapLoader.getTargetSize(ImageProcessor.memoryClass)), false);
            // The output keeps the decoded source size with no top offset. That size may be
            // reduced by the memory-class-based decode options.
            Bitmap bitmap = renderBitmap(src, 0, src.getWidth(), src.getHeight(), degreesRotation, stickerElements, cropRect, rotation);
            final FileOutputStream fileOutputStream = new FileOutputStream(dstFileName);
            try {
                // A false result from compress is turned into an IOException. The finally block
                // still closes the stream.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)) {
                    throw new IOException("JPEG compression failed");
                }
            } finally {
                fileOutputStream.close();
            }
            // The bitmap is recycled only on success, and the interruption check comes after the
            // file is written.
            bitmap.recycle();
            InterruptibleIntentService.checkInterrupted();
        } catch (Exception e) {
            e.printStackTrace();
            // sneakyThrow itself throws e unchanged, so the throw here only ends the path for the
            // compiler.
            throw FullFrameStickerRenderer.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing and the original throwable propagates as it is,
        // even a checked one.
        throw (T) thrown;
    }
}
