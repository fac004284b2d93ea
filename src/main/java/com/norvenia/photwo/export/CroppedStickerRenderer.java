/*
 * Turns the image's stored sticker bundles into StickerItems and renders them, together with the
 * image's crop and background rotation, onto the bitmap through
 * FullFrameStickerRenderer.renderBitmap. The bundle loop drops one CroppedImage sticker. Bundles
 * that fail to load are logged and skipped. renderRotated logs any exception from the renderer and
 * rethrows it.
 */
package com.norvenia.photwo.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;

import com.norvenia.photwo.model.TwoImage;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.gesture.ImageLoader;
import com.norvenia.stickers.models.StickerKind;

import java.util.LinkedList;
import java.util.List;

public class CroppedStickerRenderer {
    public static Bitmap renderStickers(Context context, Bitmap bitmap, TwoImage image) {
        // Rendering is skipped, and the same bitmap returned, when there are no bundles, no crop
        // other than the default, and a background rotation of 0.
        if (image.hasBundles() || !TwoImage.rectsEqualWithDefault(image.getCropRect(), null) || image.getBackgroundRotation() != 0) {
            Bundle[] bundles = image.getBundles();
            List<StickerItem> stickers = new LinkedList<StickerItem>();
            ImageLoader loader = new StickerImageLoader(context);

            if (bundles != null) {
                boolean foundCrop = false;

                // Walking from the last bundle to the first while inserting at index 0 keeps the
                // stickers in bundle order. Only the last CroppedImage bundle in the array is left
                // out; earlier ones are rendered like any other sticker.
                for (int i = bundles.length - 1; i >= 0; i--) {
                    try {
                        Bundle b = bundles[i];
                        // The bundle needs the class loader that knows StickerKind before
                        // getParcelable can unmarshal the kind.
                        b.setClassLoader(StickerKind.class.getClassLoader());
                        StickerKind kind = b.getParcelable(StickerKind.EXTRA);

                        if (foundCrop || kind != StickerKind.CroppedImage) {
                            StickerItem item = StickerItem.fromBundle(context, b, loader);
                            item.setFocusBorder(false);
                            stickers.add(0, item);
                        } else {
                            foundCrop = true;
                        }
                    } catch (Exception e) {
                        // Swallowing the error lets one unreadable bundle be skipped while the
                        // rest still render.
                        e.printStackTrace();
                    }
                }
            }

            // The image's background rotation is passed on to FullFrameStickerRenderer as its rotation argument.
            return renderRotated(bitmap, 0, stickers, image.getCropRect(), image.getBackgroundRotation());
        }

        // This is the caller's own bitmap object, not a copy.
        return bitmap;
    }

    public static Bitmap renderRotated(Bitmap bitmap, int degreesRotation, List<StickerItem> stickers, RectF cropRect, float rotation) {
        try {
            // The whole bitmap is rendered as a single frame, starting at row 0 with its full
            // width and height.
            return FullFrameStickerRenderer.renderBitmap(bitmap, 0, bitmap.getWidth(), bitmap.getHeight(), degreesRotation, stickers, cropRect, rotation);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
