/*
 * Image sticker with a crop mode. While crop is enabled, drag and pinch move and resize a crop
 * rectangle held as fractions of the image instead of moving the sticker, rotation is refused, and
 * a rule-of-thirds guide is drawn over the image. Every crop change ends in clampCropRect, which
 * shifts the rectangle back inside the unit square, reports how far it strayed to an optional
 * CropOverScrollListener, and marks the sticker dirty. The crop rectangle is read from and written
 * to the bundle under the key "crop", and getPadding hands out that same live rectangle.
 */
package com.norvenia.stickers.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.norvenia.stickers.gesture.ImageLoader;
import com.norvenia.stickers.models.StickerKind;

public class BoundedSticker extends ImageSticker {

    public static final String TAG = BoundedSticker.class.getSimpleName();

    private CropOverScrollListener cropListener;
    /**
     * Crop area in image fractions, 0 to 1 on each axis; the full image is (0, 0, 1, 1).
     */
    private RectF cropRect = new RectF(0, 0, 1, 1);
    private boolean cropEnabled = false;

    private final RectF imageBounds = new RectF();
    private final RectF guideBounds = new RectF();
    /**
     * Starts as a copy of the base paint, then loadResources turns it into a stroke paint for the
     * guide lines.
     */
    private final Paint guidePaint = new Paint(getPaint());
    /**
     * Extra length the guide lines reach past the image bounds at each end.
     */
    private float guideOutset = 0f;
    /**
     * One density-independent pixel in device pixels, set by loadResources.
     */
    private float strokeScale = 1f;

    public BoundedSticker(Context context, Bundle from, ImageLoader imageLoader) {
        super(context, from, null);
        // A missing or out-of-range saved crop falls back to the full image, and the values are
        // copied rather than shared with the bundle.
        setCropRect(from.containsKey("crop") ? from.getParcelable("crop") : null);
        setImageLoader(imageLoader);
        loadResources();
    }

    /**
     * Overflow is the sum of how far each edge lies outside 0 to 1. For example, left -0.1 with
     * right 0.4 gives 0.1, which is above the 0.01 threshold, so the listener is told, and the
     * offsets then move the rect to 0 to 0.5.
     */
    private void clampCropRect() {
        if (cropListener != null) {
            final float overflow = Math.max(0, -cropRect.left)
                    + Math.max(0, -cropRect.top)
                    + Math.max(0, cropRect.right - 1f)
                    + Math.max(0, cropRect.bottom - 1f);
            if (overflow > 0.01f) {
                cropListener.onOverflow(overflow);
            }
        }

        // The first offset pushes a rect that starts below 0 up to 0, and the second pulls one
        // that ends past 1 back to 1. Size is kept, so the rect fits only when it is at most 1
        // wide and high, which scaleCrop keeps true.
        cropRect.offset(Math.max(0, -cropRect.left), Math.max(0, -cropRect.top));
        cropRect.offset(Math.min(0, 1f - cropRect.right), Math.min(0, 1f - cropRect.bottom));
        super.markDirty(2);
    }

    /**
     * Refused without a live source bitmap. The drag is negated so the crop moves against the
     * finger, then rotated by the sticker's rotation; at 90 degrees a drag of (10, 0) becomes an
     * offset of (0, 10). The offset is added to the fractional rect with no further scaling.
     */
    private boolean moveCrop(float dx, float dy) {
        float factor = 0f;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            factor = 1f;
        } else return false;

        float rdx = -dx * factor;
        float rdy = -dy * factor;

        // Rotate the offset into the sticker's own coordinate space
        double radians = Math.toRadians(getRotation());
        double cosAngle = Math.cos(radians);
        double sinAngle = Math.sin(radians);

        dx = (float)(rdx * cosAngle) + (float)(rdy * sinAngle);
        dy = (float)(rdy * cosAngle) - (float)(rdx * sinAngle);
        cropRect.offset(dx, dy);
        clampCropRect();
        return true;
    }

    /**
     * Refused without a live source bitmap; otherwise the crop is resized about its current
     * center.
     */
    private boolean scaleCrop(float scale) {

        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return false;
        }

        float cx = cropRect.centerX();
        float cy = cropRect.centerY();
        // The crop shrinks around its center as the scale grows. For example, width 0.5 with scale=2
        // gives 0.25. If either side would exceed 1, both sides become 1.
        float targetWidth = cropRect.width() / scale;
        float targetHeight = cropRect.height() / scale;

        // A scale of 0 with a nonzero crop size gives an infinite target, so the crop resets to
        // the full image.
        if (targetWidth > 1f || targetHeight > 1f) {
            targetWidth = targetHeight = 1f;
        }

        RectF rectF = new RectF(cx - targetWidth / 2, cy - targetHeight / 2, cx + targetWidth / 2, cy + targetHeight / 2);

        // Keep the crop zone at least 0.2 of the image in each dimension
        if (rectF.width() < 0.2f) {
            float inset = -(0.2f - rectF.width()) / 2;
            rectF.inset(inset, 0f);
        }

        if (rectF.height() < 0.2f) {
            float inset = -(0.2f - rectF.height()) / 2;
            rectF.inset(0f, inset);
        }

        cropRect.set(rectF);
        clampCropRect();
        return true;
    }

    @Override
    public StickerKind getKind() {
        return StickerKind.CroppedImage;
    }

    @Override
    protected void drawContent(Canvas canvas, Matrix viewMatrix, Matrix invMatrix, PointF displayDensity) {
        // The base class draws the image first, and the guide goes over it only in crop mode.
        super.drawContent(canvas, viewMatrix, invMatrix, displayDensity);
        if (cropEnabled) {
            applyCameraRotation(canvas);
            // imageBounds keeps the last rectangle drawn in crop mode, which is what
            // getImageBounds returns.
            imageBounds.set(rectangle);
            guideBounds.set(imageBounds);
            // Vertical lines sit at one third and two thirds of the width, and horizontal ones at
            // the same fractions of the height; for a width of 300 starting at 0 they fall at
            // about 100 and 200.
            final float lineX0 = guideBounds.left + guideBounds.width() * 0.3333f;
            final float lineX1 = guideBounds.left + guideBounds.width() * 0.6666f;
            final float lineY0 = guideBounds.top - guideOutset;
            final float lineY1 = guideBounds.bottom + guideOutset;

            final float lineY2 = guideBounds.top + guideBounds.height() * 0.3333f;
            final float lineY3 = guideBounds.top + guideBounds.height() * 0.6666f;
            final float lineX2 = guideBounds.left - guideOutset;
            final float lineX3 = guideBounds.right + guideOutset;

            // Stroke width is 1dp times the density component for the line's direction: x for
            // vertical lines, y for horizontal ones.
            guidePaint.setStrokeWidth(strokeScale * displayDensity.x);
            canvas.drawLine(lineX0, lineY0, lineX0, lineY1, guidePaint);
            canvas.drawLine(lineX1, lineY0, lineX1, lineY1, guidePaint);

            guidePaint.setStrokeWidth(strokeScale * displayDensity.y);
            canvas.drawLine(lineX2, lineY2, lineX3, lineY2, guidePaint);
            canvas.drawLine(lineX2, lineY3, lineX3, lineY3, guidePaint);
        }
    }

    public void setCropRect(RectF cropRect) {
        // Null, or any edge outside 0 to 1, resets to the full image; a valid rect is copied,
        // never kept.
        if (cropRect == null || cropRect.left < 0 || cropRect.top < 0 || cropRect.right > 1 || cropRect.bottom > 1) {
            this.cropRect.set(0, 0, 1, 1);
        } else {
            this.cropRect.set(cropRect);
        }
    }

    public void setOverScrollListener(CropOverScrollListener cropListener) {
        this.cropListener = cropListener;
    }

    public void setCropEnabled(boolean enabled) {
        this.cropEnabled = enabled;
    }

    @Override
    public boolean setScale(float value) {
        // In crop mode a pinch rescales the crop instead of the sticker, and the returned flag
        // comes from whichever path ran.
        if (cropEnabled) {
            return scaleCrop(value);
        }
        return super.setScale(value);
    }

    @Override
    public boolean moveCenterBy(float dx, float dy, MotionEvent event) {
        if (cropEnabled) {
            return moveCrop(dx, dy);
        }
        return super.moveCenterBy(dx, dy, event);
    }

    @Override
    public Bundle toBundle() {
        // The base class may return no bundle, so a fresh one is made and the crop is always
        // saved.
        Bundle bundle = super.toBundle();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelable("crop", cropRect);
        return bundle;
    }

    @Override
    public boolean rotateBy(float rotation) {
        if (cropEnabled) {
            return false;
        }
        return super.rotateBy(rotation);
    }

    @Override
    protected boolean isFocusActive() {
        return super.isFocusActive() && !cropEnabled;
    }

    public void loadResources(){
        guidePaint.setColor(0x80FFFFFF);
        guidePaint.setStyle(Paint.Style.STROKE);
        // Converts 1dp to pixels with the system display metrics, not those of the sticker's
        // context.
        strokeScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Returns the live internal rect, not a copy.
     */
    public RectF getImageBounds() {
        return imageBounds;
    }

    /**
     * Returns the live crop rect, so a caller that changes it changes the crop.
     */
    @Override
    public RectF getPadding() {
        return cropRect;
    }
}
