/*
 * Draws a nine-patch frame around a rectangle, with the patch's fixed edges scaled by display
 * density. The rectangle is divided by density and the canvas is scaled back up by density. The
 * drawable's own padding is then added, so the frame surrounds the rectangle rather than covering
 * it.
 */
package com.norvenia.stickers.controls;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

public class NinePatchFrame {
    private Rect padding = new Rect();
    private NinePatchDrawable drawable;
    private Matrix matrix = new Matrix();
    private RectF tempRect = new RectF();
    private Rect bounds = new Rect();

    public NinePatchFrame(NinePatchDrawable drawable) {
        this.drawable = drawable;
        // Padding is read once here and reused on every draw.
        drawable.getPadding(padding);
        // Replaces the paint's flags with anti-aliasing, bitmap filtering and dithering.
        drawable.getPaint().setFlags(
                Paint.ANTI_ALIAS_FLAG |
                        Paint.FILTER_BITMAP_FLAG |
                        Paint.DITHER_FLAG);
    }

    public void draw(Canvas canvas, RectF rectangle, PointF displayDensity) {

        final float scaleX = 1/displayDensity.x;
        final float scaleY = 1/displayDensity.y;

        int saveCount = canvas.save();

        // With density 2, a rect from 100 to 300 maps to 50 to 150. After the canvas scales by 2
        // it lands back on 100 to 300, while the patch's edges are drawn twice as large.
        tempRect.set(rectangle);
        matrix.reset();
        matrix.preScale(scaleX, scaleY);
        matrix.mapRect(tempRect);

        matrix.reset();
        matrix.preScale(1/scaleX, 1/scaleY);
        canvas.concat(matrix);

        tempRect.set(tempRect.left - padding.left,
                tempRect.top - padding.top,
                tempRect.right + padding.right,
                tempRect.bottom + padding.bottom);

        // Truncation to whole pixels happens in the divided space.
        bounds.set((int)tempRect.left, (int)tempRect.top, (int)tempRect.right, (int)tempRect.bottom);

        // A frame smaller than the drawable's intrinsic size grows evenly to it: intrinsic width
        // 40 and bounds width 30 give an inset of -5 per side.
        bounds.inset(Math.max(0, (drawable.getIntrinsicWidth() - bounds.width())) /-2,
                Math.max(0, (drawable.getIntrinsicHeight() - bounds.height()))/-2);

        drawable.setBounds(bounds);

        drawable.draw(canvas);

        // Restores the canvas matrix saved at the start, undoing the density scale.
        canvas.restoreToCount(saveCount);
    }
}
