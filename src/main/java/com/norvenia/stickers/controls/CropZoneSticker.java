/*
 * Sticker of kind CropZone built from a bundle by the base class. drawContent paints nothing and
 * toBundle returns null, so it adds no visuals or saved state of its own.
 */
package com.norvenia.stickers.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;

import com.norvenia.stickers.models.StickerKind;

public class CropZoneSticker extends StickerItem{

    public static final String TAG = CropZoneSticker.class.getSimpleName();

    public CropZoneSticker(Context context, Bundle from) {
        super(context, from);
    }

    @Override
    public StickerKind getKind() {
        return StickerKind.CropZone;
    }

    @Override
    public void drawContent(Canvas canvas, Matrix viewMatrix, Matrix invMatrix, PointF scale) {

    }

    @Override
    public Bundle toBundle() {
        return null;
    }
}
