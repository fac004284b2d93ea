/*
 * Composes an image with all its stickers into a new square bitmap whose side is the larger of the
 * bitmap's two dimensions. The background is cropped, rotated about the centre of a frame the size
 * of the bitmap, scaled to cover that frame and clipped to it. Stickers are then drawn in frame
 * coordinates through ImageProcessor.drawStickers without the background rotation. Unlike
 * CroppedStickerRenderer, every bundle is used and there is no shortcut that returns the input
 * unchanged.
 */
package com.norvenia.photwo.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import com.norvenia.photwo.model.TwoImage;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.gesture.ImageLoader;
import com.norvenia.stickers.models.StickerKind;

import java.util.LinkedList;
import java.util.List;

public class StickerRenderer {
    public static Bitmap renderStickers(Context context, Bitmap bitmap, TwoImage image) {
        Bundle[] bundles = image.getBundles();
        List<StickerItem> stickers = new LinkedList<StickerItem>();
        // Loads sticker images with StickerUriLoader, which wraps URI resolution failures as well
        // as fetch failures.
        ImageLoader loader = new StickerUriLoader(context);

        if (bundles != null) {
            // Iterating backwards and inserting at index 0 keeps bundle order. Every bundle that
            // loads is kept, including cropped-image stickers.
            for (int i = bundles.length - 1; i >= 0; i--) {
                try {
                    Bundle b = bundles[i];
                    b.setClassLoader(StickerKind.class.getClassLoader());
                    StickerItem item = StickerItem.fromBundle(context, b, loader);
                    item.setFocusBorder(false);
                    stickers.add(0, item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return renderRotated(bitmap, 0, stickers, image.getCropRect(), image.getBackgroundRotation());
    }

    public static Bitmap composeRotatedCanvas(Bitmap bitmap, int y, int viewWidth, int viewHeight, int degreesRotation, List<StickerItem> stickers, RectF cropRect, float rotation) {
        int max = Math.max(viewHeight, viewWidth);
        // A square is used so the frame can sit centred in it. A 4000 by 3000 bitmap gives a 4000
        // by 4000 square with the frame at (0,500,4000,3500), and the area outside the frame stays
        // transparent.
        Bitmap bg = Bitmap.createBitmap(max, max, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bg);

        Rect cropped = null;

        if (cropRect != null) {
            cropped = new Rect();
            // A null crop leaves cropped null, which makes drawBitmap use the whole source.
            cropped.set((int) (bitmap.getWidth() * cropRect.left), (int) (bitmap.getHeight() * cropRect.top), (int) (bitmap.getWidth() * cropRect.right), (int) (bitmap.getHeight() * cropRect.bottom));
        }

        // Integer division centres the frame. An odd size difference puts the extra pixel on the
        // right or bottom.
        RectF frame = new RectF((max - viewWidth) / 2, (max - viewHeight) / 2, c.getWidth() - (max - viewWidth) / 2, c.getHeight() - (max - viewHeight) / 2);
        RectF rect = new RectF(frame);
        Matrix m = new Matrix();
        m.postRotate(rotation, frame.centerX(), frame.centerY());
        // rect is now the bounding box of the rotated frame. At 90 degrees the 4000 by 3000 frame
        // becomes (500,0,3500,4000).
        m.mapRect(rect);
        float frameRatio = frame.width() / frame.height();
        float ratio = rect.width() / rect.height();

        // The box is widened to the frame's aspect ratio, keeping one side and deriving the other.
        // The image is drawn into it under the same rotation, so it covers the whole frame. In the
        // 90-degree example, ratio 0.75 is not above 1.33, so the height 4000 is kept and the
        // width becomes 5333.
        if (ratio > frameRatio) {
            float w = rect.width() / 2;
            float h = w / frameRatio;

            rect.set(rect.centerX() - w, rect.centerY() - h, rect.centerX() + w, rect.centerY() + h);
        } else {
            float h = rect.height() / 2;
            float w = h * frameRatio;

            rect.set(rect.centerX() - w, rect.centerY() - h, rect.centerX() + w, rect.centerY() + h);
        }

        int saveCount = c.save();
        // The clip trims the parts of the scaled, rotated image that spill outside the frame.
        c.clipRect((max - viewWidth) / 2, (max - viewHeight) / 2, c.getWidth() - (max - viewWidth) / 2, c.getHeight() - (max - viewHeight) / 2);
        c.concat(m);
        c.drawBitmap(bitmap, cropped, rect, ImageProcessor.paint);
        // Restoring drops both the clip and the rotation before stickers are drawn. The translate
        // that follows moves the origin to the frame's corner for drawStickers.
        c.restoreToCount(saveCount);
        c.translate((max - viewWidth) / 2, (max - viewHeight) / 2);
        ImageProcessor.drawStickers(c, y, viewWidth, viewHeight, degreesRotation, stickers);
        return bg;
    }

    public static Bitmap renderRotated(Bitmap bitmap, int degreesRotation, List<StickerItem> stickers, RectF cropRect, float rotation) {
        try {
            // The whole bitmap is one strip starting at row 0, so the frame is the bitmap's own
            // size.
            return composeRotatedCanvas(bitmap, 0, bitmap.getWidth(), bitmap.getHeight(), degreesRotation, stickers, cropRect, rotation);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
