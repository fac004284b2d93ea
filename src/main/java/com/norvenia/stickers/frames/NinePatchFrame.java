/*
 * Draws a frame from a nine-patch drawable resource, choosing a density variant on load and
 * copying the sticker's paint into the patch's paint. drawFrame draws around a given content
 * rectangle, and drawTransformed draws around the sticker rectangle under the view scale. Both
 * shrink the canvas and enlarge the bounds by the same factor when the patch's intrinsic size
 * exceeds the target, so the patch's fixed edges are drawn thinner instead of spilling past the
 * target. The patch's own padding serves as the frame padding.
 */
package com.norvenia.stickers.frames;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.DisplayMetrics;

import com.norvenia.stickers.gesture.ScreenMetrics;

/**
 * Это класс рамки, которая загружается из ninepatch
 */

public class NinePatchFrame extends BaseFrame {
    public static final String TAG = NinePatchFrame.class.getSimpleName();
    /**
     * Filled from the nine-patch's padding in loadResources.
     */
    private Rect padding = new Rect();
    private NinePatchDrawable patch;
    private int resId;
    private Matrix matrix = new Matrix();
    private RectF bounds = new RectF();
    private Rect paddedBounds = new Rect();
    private Rect drawBounds = new Rect();

    public NinePatchFrame(Context context, Frame frame, int id, boolean videoOverlay) {
        super(context, frame);

        resId = id;

        loadResources();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void loadResources() {
        Resources res = context.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            final int density = res.getDisplayMetrics().densityDpi;
            // Below 160 dpi loads the 160 variant, 161 to 239 the 240 one, 241 to 319 and anything
            // over 320 the 320 one; exactly 160, 240 or 320 falls to getDrawable, which picks for
            // the device density.
            if (density < DisplayMetrics.DENSITY_DEFAULT) {
                patch = (NinePatchDrawable) res
                        .getDrawableForDensity(resId, DisplayMetrics.DENSITY_DEFAULT);
            } else if (density > DisplayMetrics.DENSITY_DEFAULT && density < DisplayMetrics.DENSITY_HIGH)
                patch = (NinePatchDrawable) res.getDrawableForDensity(resId,
                        DisplayMetrics.DENSITY_HIGH);
            else if (density > DisplayMetrics.DENSITY_HIGH && density < DisplayMetrics.DENSITY_XHIGH)
                patch = (NinePatchDrawable) res.getDrawableForDensity(resId,
                        DisplayMetrics.DENSITY_XHIGH);
            else if (density > DisplayMetrics.DENSITY_XHIGH)
                patch = (NinePatchDrawable) res
                        .getDrawableForDensity(resId, DisplayMetrics.DENSITY_XHIGH);
            else
                patch = (NinePatchDrawable) res.getDrawable(resId);
        } else {
            patch = (NinePatchDrawable) res.getDrawable(resId);
        }
        patch.getPadding(padding);
        // Copies the sticker's paint so its settings such as alpha apply to the patch;
        // drawTransformed repeats this before each draw to pick up later changes.
        patch.getPaint().set(super.getPaint());
    }

    @Override
    public void drawFrame(Canvas canvas, RectF frameRect) {
        Rect pad = getPadding();
        // frameRect is the content area, so the patch is grown outward by its padding to put that
        // area inside the patch's padded region.
        bounds.set(frameRect.left - pad.left,
                frameRect.top - pad.top,
                frameRect.right + pad.right,
                frameRect.bottom + pad.bottom);

        int saveId = canvas.save();
        float scale = 1;
        if (patch.getIntrinsicWidth() > bounds.width()
                || patch.getIntrinsicHeight() > bounds.height()) {
            // The smaller ratio is taken; if only one side is too short it can be below 1, and the
            // scaled block is then skipped.
            scale = Math.min(patch.getIntrinsicWidth() / bounds.width(),
                    patch.getIntrinsicHeight() / bounds.height());
        }
        // With padding 10, frameRect (0,0,80,30) and intrinsic 200x200, bounds are (-10,-10,90,40)
        // and scale min(2,4)=2. Inner (0,0,80,30) grows by 5 to (-5,-5,85,35), maps to
        // (-10,-10,170,70), and at half size lands at (-5,-5,85,35): same content, half-thick
        // border.
        if (scale > 1) {
            matrix.reset();
            bounds.set(bounds.left + padding.left, bounds.top + padding.top, bounds.right - padding.right,
                    bounds.bottom - padding.bottom);
            matrix.preScale(scale, scale);
            bounds.set(bounds.left - padding.left / scale, bounds.top - padding.top / scale,
                    bounds.right + padding.right / scale, bounds.bottom + padding.bottom / scale);
            matrix.mapRect(bounds);
            matrix.reset();
            matrix.preScale(1 / scale, 1 / scale);
            canvas.concat(matrix);
        }
        drawBounds.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        patch.setBounds(drawBounds);
        patch.draw(canvas);
        canvas.restoreToCount(saveId);
    }

    @Override
    public void drawTransformed(Canvas canvas, Matrix viewMatrix, Matrix invMatrix,
            PointF matrixScale) {
        patch.getPaint().set(super.getPaint());
        int saveId = canvas.save();

        // rectangle comes from StickerItem. Mapping it by 1/matrixScale and scaling the canvas by
        // matrixScale keeps its place on the canvas; with matrixScale 2, a 0..400 rectangle
        // becomes 0..200 and the canvas doubles it back.
        bounds.set(rectangle);
        matrix.reset();
        float scaleX = 1F / matrixScale.x;
        float scaleY = 1F / matrixScale.y;
        matrix.preScale(scaleX, scaleY);
        matrix.mapRect(bounds);
        matrix.reset();
        matrix.preScale(1F / scaleX, 1F / scaleY);
        canvas.concat(matrix);

        float scale = 1;
        if (patch.getIntrinsicWidth() > bounds.width()
                || patch.getIntrinsicHeight() > bounds.height()) {
            // Here the larger ratio is taken, so after scaling both sides reach at least the
            // intrinsic size.
            scale = Math.max(patch.getIntrinsicWidth() / bounds.width(),
                    patch.getIntrinsicHeight() / bounds.height());
        }

        // A floor from the largest screen side divided by the larger of scaleX and scaleY, applied
        // whatever the patch size.
        scale = Math.max(scale, ScreenMetrics.maxScreenSide / Math.max(scaleX, scaleY));

        matrix.reset();
        matrix.preScale(scale, scale);
        // Unlike drawFrame, the rectangle is not shrunk first: padding/scale is added around it,
        // then scaling by scale and drawing at 1/scale puts the patch's padded edges outside the
        // sticker rectangle.
        bounds.set(bounds.left - padding.left / scale, bounds.top - padding.top / scale,
                bounds.right + padding.right / scale, bounds.bottom + padding.bottom / scale);
        matrix.mapRect(bounds);
        matrix.reset();
        matrix.preScale(1F / scale, 1F / scale);
        canvas.concat(matrix);

        drawBounds.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        patch.setBounds(drawBounds);
        patch.draw(canvas);
        canvas.restoreToCount(saveId);

    }

    @Override
    public Rect getPadding() {
        // Returns a copy in a reused Rect, so a caller changing it leaves padding as loaded; the
        // same object comes back each call.
        paddedBounds.set(padding);
        return paddedBounds;
    }

    @Override
    public int getIntrinsicHeight() {
        return patch.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return patch.getIntrinsicWidth();
    }

}
