/*
 * Bitmap drawable that shows a movable, zoomable and slightly rotatable crop of its bitmap, scaled
 * to fill its bounds. The crop window is kept as fractions of the bitmap, so gestures edit it
 * independently of pixel size. Pan and zoom move the window and then clamp it back inside the
 * image, while rotation is clamped to within 30 degrees of upright. Drawing maps the window to
 * bitmap pixels, rotates about the bounds' center, and can overlay a rule-of-thirds grid.
 */
package com.norvenia.photwo.controls;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.UiUtils;

public class CropDrawable extends BitmapDrawable {
    /**
     * Scratch rectangle reused on every draw to avoid allocation; it is also reused for grid math.
     */
    private final Rect srcRect = new Rect();
    private final Matrix matrix = new Matrix();
    private final RectF dstRect = new RectF();
    private final Paint gridPaint = new Paint();
    private final Rect bounds = new Rect();
    private boolean showGrid = false;
    /**
     * Distance the grid lines extend past the bounds on each side.
     */
    private float gridInset = 0;

    // rectangle with fractional sizes between the image origin and dimensions (0..1)
    // left, top, right, bottom
    private RectF cropRect = new RectF(0, 0, 1, 1);
    /**
     * Degrees, kept by setRotation in 0..30 or 330..360.
     */
    protected float rotation = 0;

    public CropDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        gridPaint.setColor(0x80ffffff);
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    public CropDrawable(Resources res, Bitmap bitmap, TwoImage image) {
        this(res, bitmap);
        setCropRect(image.getCropRect());
        setRotation(image.getBackgroundRotation());
    }

    /**
     * Shifts the window back inside 0..1 without resizing it, which assumes width and height are
     * at most 1. For example, left -0.1 and right 0.7 become 0 and 0.8.
     */
    private void clampCropRect() {
        cropRect.offset(Math.max(0, -cropRect.left), Math.max(0, -cropRect.top));
        cropRect.offset(Math.min(0, 1 - cropRect.right), Math.min(0, 1 - cropRect.bottom));
    }

    /**
     * Returns the live rectangle, not a copy, so changes made through it affect the next draw.
     */
    public RectF getCropRect() {
        return cropRect;
    }

    /**
     * A null window or any edge outside 0..1 resets to the full image. Otherwise the values are
     * copied.
     */
    public void setCropRect(RectF cropRect) {
        if (cropRect == null || cropRect.left < 0 || cropRect.top < 0 || cropRect.right > 1 || cropRect.bottom > 1) {
            this.cropRect.set(0, 0, 1, 1);
        } else {
            this.cropRect.set(cropRect);
        }
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    /**
     * Deltas of 180 or more are wrapped to the shorter direction, so 350 becomes -10. A quarter is
     * then applied: -10 turns the image by -2.5 degrees before clamping.
     */
    public boolean rotateBy(float delta) {
        if (Math.abs(delta) >= 180) {
            delta -= 360 * Math.signum(delta); // take the shorter way round
        }
        return setRotation(this.rotation + delta / 4);
    }

    /**
     * Returns false when there is no usable bitmap. Otherwise the drag is rotated into image axes,
     * scaled by the window size and negated. For example, with rotation 0 and width 0.5, dx 0.2
     * moves the window left by 0.1.
     */
    public boolean panBy(float dx, float dy) {
        boolean handled = true;
        if (getBitmap() == null || getBitmap().isRecycled()) {
            handled = false;
        } else {
            float rotatedDx = (float) (dx * Math.cos(Math.toRadians(rotation)) + dy * Math.sin(Math.toRadians(rotation)));
            float rotatedDy = (float) (dy * Math.cos(Math.toRadians(-rotation)) + dx * Math.sin(Math.toRadians(-rotation)));
            dx = -rotatedDx * cropRect.width();
            dy = -rotatedDy * cropRect.height();
            cropRect.offset(dx, dy);
            clampCropRect();
        }
        return handled;
    }

    /**
     * Scale above 1 shrinks the window (zooms in), and the center shifts toward the pivot. For
     * example, on a full window with scale 2 and pivotX 1, width becomes 0.5 and the center 0.75,
     * giving 0.5..1.0. Returns false without a usable bitmap.
     */
    public boolean zoomAt(float scale, float pivotX, float pivotY) {
        boolean handled = true;
        if (getBitmap() == null || getBitmap().isRecycled()) {
            handled = false;
        } else {
            float width = cropRect.width() / scale;
            float height = cropRect.height() / scale;
            // If either side would exceed the image, both sides become 1.
            if (width > 1 || height > 1) {
                width = height = 1;
            }
            float cx = cropRect.centerX() + (pivotX - 0.5f) * width * (scale - 1);
            float cy = cropRect.centerY() + (pivotY - 0.5f) * height * (scale - 1);
            // A side smaller than 0.2 is widened evenly about its center to 0.2 before clamping.
            final float minCropSize = 0.2f;
            RectF modifiedCropRect = new RectF(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
            if (modifiedCropRect.width() < minCropSize) {
                modifiedCropRect.inset(-(minCropSize - modifiedCropRect.width()) / 2, 0);
            }
            if (modifiedCropRect.height() < minCropSize) {
                modifiedCropRect.inset(0, -(minCropSize - modifiedCropRect.height()) / 2);
            }
            cropRect.set(modifiedCropRect);
            clampCropRect();
        }
        return handled;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Normalizes to 0..360 and then clamps. For example, 45 becomes 30, 200 becomes 330, and -10
     * becomes 350. Always returns true.
     */
    public boolean setRotation(float rotation) {
        rotation %= 360;
        if (rotation < 0) {
            rotation += 360;
        }
        if (rotation < 180) {
            rotation = Math.min(rotation, 30);
        } else {
            rotation = Math.max(rotation, 330);
        }
        if (this.rotation != rotation) {
            this.rotation = rotation;
        }
        return true;
    }

    /**
     * Draws the cropped bitmap so that, after rotation, it still covers the whole unrotated
     * bounds.
     */
    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        if(bitmap != null) {
            copyBounds(bounds);
            Rect srcRect = null;
            // Converts the fractional window into bitmap pixels, truncating each edge.
            if (getCropRect() != null) {
                this.srcRect.set(
                        (int) (bitmap.getWidth() * getCropRect().left), (int) (bitmap.getHeight() * getCropRect().top),
                        (int) (bitmap.getWidth() * getCropRect().right), (int) (bitmap.getHeight() * getCropRect().bottom));
                srcRect = this.srcRect;
            }
            dstRect.set(bounds);
            matrix.reset();
            matrix.postRotate(getRotation(), bounds.centerX(), bounds.centerY());
            // The destination becomes the rotated bounds' bounding box. A 100x100 box turned 30
            // degrees gives about 136.6x136.6.
            matrix.mapRect(dstRect);
            float aspect = (float) bounds.width() / bounds.height();
            // The box is grown along its short side to match the bounds' aspect ratio, so the
            // bitmap fills the view without distortion.
            if (dstRect.width() / dstRect.height() > aspect) {
                float height = dstRect.width() / 2 / aspect;
                dstRect.set(dstRect.centerX() - dstRect.width() / 2, dstRect.centerY() - height, dstRect.centerX() + dstRect.width() / 2, dstRect.centerY() + height);
            } else {
                float width = dstRect.height() / 2 * aspect;
                dstRect.set(dstRect.centerX() - width, dstRect.centerY() - dstRect.height() / 2, dstRect.centerX() + width, dstRect.centerY() + dstRect.height() / 2);
            }
            // Clipping before concat keeps the clip axis-aligned to the bounds. Restoring keeps
            // the rotation off the grid.
            int saved = canvas.save();
            canvas.clipRect(bounds);//no transformations apply to clip w\ canvas
            canvas.concat(matrix);
            canvas.drawBitmap(bitmap, srcRect, dstRect, super.getPaint());
            canvas.restoreToCount(saved);
            if (showGrid) {
                //function of image size to screen size
                float thicknessFactor = Math.max(bitmap.getHeight() / (float) canvas.getHeight(), bitmap.getWidth() / (float) canvas.getWidth());
                // The stroke is 1dp times the larger bitmap-to-canvas ratio. For example, a
                // 2000-pixel-wide bitmap on a 1000-pixel canvas gives 2dp.
                gridPaint.setStrokeWidth(UiUtils.dpToPx(1) * thicknessFactor);
                // srcRect is no longer needed for the bitmap, so it holds the bounds for the grid
                // math.
                this.srcRect.set(bounds);
                // Lines at one and two thirds of each side split the bounds into a 3x3 grid.
                float firstColumnX = this.srcRect.left + this.srcRect.width() * 0.3333f;
                float secondColumnX = this.srcRect.left + this.srcRect.width() * 0.6666f;
                float columnTop = this.srcRect.top - gridInset;
                float columnBottom = this.srcRect.bottom + gridInset;
                float firstRowY = this.srcRect.top + this.srcRect.height() * 0.3333f;
                float secondRowY = this.srcRect.top + this.srcRect.height() * 0.6666f;
                float rowLeft = this.srcRect.left - gridInset;
                float rowRight = this.srcRect.right + gridInset;
                canvas.drawLine(firstColumnX, columnTop, firstColumnX, columnBottom, gridPaint);
                canvas.drawLine(secondColumnX, columnTop, secondColumnX, columnBottom, gridPaint);
                canvas.drawLine(rowLeft, firstRowY, rowRight, firstRowY, gridPaint);
                canvas.drawLine(rowLeft, secondRowY, rowRight, secondRowY, gridPaint);
            }
        }
    }
}
