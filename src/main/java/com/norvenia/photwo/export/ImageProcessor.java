/*
 * Writes an edited photo to a destination path. With stickers, a crop or a rotation, it picks one
 * of three encoders by input type, rotation, memory class and SDK level; otherwise it copies the
 * file unchanged. It then writes the ImageFile metadata onto the result. drawStickers is the
 * shared step that paints stickers into one horizontal strip of the output. The strip encoders and
 * StickerRenderer call it, and StickerRenderer also draws with the static paint. memoryClass is
 * static and is set by each processImage call before the routing check reads it.
 */
package com.norvenia.photwo.export;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

import com.norvenia.photwo.model.ImageFile;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.service.ProgressListener;
import com.norvenia.photwo.utils.ImageFileUtils;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.stickers.controls.StickerItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class ImageProcessor {
    /**
     * The app's memory class in MB; routing below requires at least 64.
     */
    static int memoryClass = 40;

    /**
     * Filtering and dithering smooth the scaled, rotated background that
     * StickerRenderer.composeRotatedCanvas draws with this paint.
     */
    static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    /**
     * Writes the edited image to destPath and returns its metadata. With no stickers, rotation or
     * crop, the source file is copied byte for byte.
     */
    public static ImageFile processImage(int memoryClassMB, String destPath, String imgPath, ProgressListener progress, List<StickerItem> stickers, RectF cropRect, float rotation) throws Exception {
        memoryClass = memoryClassMB;
        ImageFile image = new ImageFile(imgPath);

        if ((stickers != null && !stickers.isEmpty()) || rotation != 0 || !TwoImage.rectsEqualWithDefault(cropRect, null)) {
            // This is the file's stored orientation as ImageFile reads it. The strip encoders keep
            // it and draw stickers counter-rotated to match.
            int degreesRotation = image.rotation;
            RectF mappedCrop;

            if(cropRect == null){
                mappedCrop = new RectF(0,0,1,1);
            }else{
                mappedCrop = new RectF(cropRect);
                Matrix matrix = new Matrix();
                // The crop is given in displayed orientation, but the strip encoders read the
                // stored pixels, so the crop is turned back by the file's rotation about the
                // centre. For example, a displayed left half (0,0,0.5,1) with rotation 90 becomes
                // the stored bottom half (0,0.5,1,1).
                matrix.setRotate(-degreesRotation, 0.5f, 0.5f);
                matrix.mapRect(mappedCrop);
            }

            boolean useJPEGLibTranscoder = ImageFileUtils.isJpeg(imgPath);
            // The strip encoders take only JPEG input with no rotation and a large enough memory class.
            // They keep the file's rotation and draw stickers counter-rotated into it.
            if(rotation == 0 && useJPEGLibTranscoder && memoryClass >= 64) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                    new RegionJpegTranscoder().transcodeRegions(destPath, imgPath, progress, degreesRotation, stickers, mappedCrop, 0);
                } else {
                    new TiledJpegEncoder().encodeRegions(destPath, imgPath, progress, degreesRotation, stickers, mappedCrop, 0);
                }
            } else {
                // FullFrameStickerRenderer bakes in the orientation, so the rotation written to the
                // output is cleared.
                image.rotation = 0;

                if(cropRect == null){
                    // This branch passes the unmapped crop, with null widened to the whole image,
                    // instead of mappedCrop.
                    cropRect = new RectF(0,0,1,1);
                }

                new FullFrameStickerRenderer().saveImage(destPath, imgPath, progress, 0, stickers, cropRect, rotation);
            }

            // This runs after the encoder has produced destPath, so the metadata, with the
            // rotation either kept or cleared above, lands on the finished file.
            image.writeTo(destPath);
        } else {
            File target = new File(destPath);
            File src = new File(imgPath);
            // A byte-for-byte copy, so no re-encoding or metadata change happens on this path.
            UiUtils.copyStreamToFile(new FileInputStream(src), target);
        }

        return image;
    }

    /**
     * The canvas holds one strip whose first row is row y of a viewWidth by viewHeight stored
     * frame. The matrix rotates by -degreesRotation and shifts up by y, so stickers laid out in
     * displayed orientation land where they belong in this strip. With rotation 0 it is only a
     * shift by -y: full-frame row y becomes strip row 0.
     */
    public static void drawStickers(Canvas canvas, int y, int viewWidth, int viewHeight, int degreesRotation, List<StickerItem> stickers) {
        Matrix m = new Matrix();

        switch (degreesRotation) {
            case 90: {
                m.postRotate(-degreesRotation);
                m.postTranslate(0, viewHeight - y);
                break;
            }
            case 180: {
                m.postRotate(-degreesRotation);
                m.postTranslate(viewWidth, viewHeight - y);
                break;
            }
            case 270: {
                m.postRotate(-degreesRotation);
                m.postTranslate(viewWidth, -y);
                break;
            }
            default: {
                m.postTranslate(0, -y);
                break;
            }
        }
        // Saving and restoring keeps the rotation and shift from leaking into the caller's later
        // drawing on this canvas.
        int save = canvas.save();
        canvas.concat(m);

        boolean isLandscape = degreesRotation == 90 || degreesRotation == 270;

        Matrix bitmap2view = new Matrix();
        // Stickers use normalized 0 to 1 coordinates scaled to the displayed frame. At 90 or 270
        // the displayed width is the stored height: a 4000 by 3000 stored frame at 90 scales by
        // (3000, 4000).
        bitmap2view.postScale(isLandscape ? viewHeight : viewWidth, isLandscape ? viewWidth : viewHeight);
        Matrix view2bitmap = new Matrix();
        // Each sticker gets both directions, normalized to view and view to normalized.
        bitmap2view.invert(view2bitmap);

        if (stickers != null && stickers.size() > 0) {
            for (StickerItem sticker : stickers) {
                sticker.drawSticker(canvas, bitmap2view, view2bitmap);
            }
        }

        canvas.restoreToCount(save);
    }
}
