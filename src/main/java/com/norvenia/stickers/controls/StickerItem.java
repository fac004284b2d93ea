package com.norvenia.stickers.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nineoldandroids.animation.ValueAnimator;
import com.norvenia.stickers.ShadowColorIds;
import com.norvenia.stickers.ShadowDrawableIds;
import com.norvenia.stickers.StickersDimenIds;
import com.norvenia.stickers.StickersDrawableIds;
import com.norvenia.stickers.gesture.ImageLoader;
import com.norvenia.stickers.models.StickerKind;
import com.norvenia.stickers.models.StickerState;

import org.xmlpull.v1.XmlPullParser;

/**
 * Base class for stickers drawn by {@link StickersImageView}: keeps the sticker's rectangle, rotation, aspect ratio,
 * {@link StickerState} and z-order priority, and saves them to a {@link Bundle}.
 */
public abstract class StickerItem extends Drawable implements Comparable {
    public static final String TAG = StickerItem.class.getSimpleName();

    /**
     * Bundle key of the aspect ratio (width / height).
     */
    public static final String BUNDLE_ASPECT_RATIO = "aspect_ratio";

    /**
     * Guards the one-time loading of the shared static resources below; shadowRadius < 0 marks
     * them as not yet loaded.
     */
    private static final Object resourcesLock = new Object();

    protected static volatile float editIconSize = -1;
    protected static volatile float shadowRadius = -1;
    protected static volatile float shadowDelta;
    protected static volatile int shadowColor;
    protected static volatile boolean textDrawShadow;
    protected static volatile boolean imageDrawShadow;
    protected static volatile boolean croppedImageDrawShadow;

    private static volatile Drawable focusBorderDrawable = null;
    private static volatile Drawable focusBorderCornerDrawable = null;
    protected static volatile Drawable editPerspectiveDrawable = null;

    private static final Object timeLock = new Object();

    /**
     * Monotonic clock for last action times, keeps the times of all stickers distinct.
     */
    private static volatile long lastActionClock = -1;

    /**
     * Returns a new instance each time, so callers may change it. Top is just below zero;
     * fitToBounds allows up to half the sticker outside the unit square.
     */
    public static RectF defaultRectangle() {
        return new RectF(0.15F, -0.099999994F, 0.85F, 0.6F);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG
            | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    protected final Context context;
    protected float rotation = 0;

    /**
     * Bit set of changes: 1 move, 2 size, 4 rotation, 7 rectangle set, 16 pixel size. Starts with
     * all bits set so the first draw treats everything as changed.
     */
    private int changeFlags = Integer.MAX_VALUE;

    /**
     * Visible or hidden state.
     */
    private StickerState state = StickerState.Visible;

    /**
     * Z-order priority, see {@link #compareZOrder(StickerItem)}.
     */
    private int priority = 0;

    /** Sticker bounds relative to the image (unit square). */
    protected RectF rectangle = new RectF();

    /**
     * Physical width / height, if present. By default is {@link #NO_ASPECT}.
     */
    protected float aspectRatio = NO_ASPECT;

    /**
     * Time of the last action on this sticker, used for z-ordering.
     */
    private long lastActionTime = 0;

    /**
     * Whether the sticker has a focus border.
     */
    private boolean hasFocusBorder = true;

    private boolean rotatable = true;

    private boolean matrixTransform = true;

    private boolean editable = true;

    // control stuff

    private boolean focusActive = false;
    private NinePatchFrame focusFrame = null;
    private NinePatchFrame cornerFrame = null;

    private boolean cornerMode = true;

    private Matrix transformMatrix = new Matrix();

    private Matrix scratchMatrix = new Matrix();
    private RectF handleRect = new RectF();

    /**
     * Pixel count limit; setMaxArea clamps it to between 10,000 and 1,000,000.
     */
    private int maxArea = 250 * 1000; // 0.25MP

    private PointF pixelSize; // size of the unit square in pixels, updated in updatePixelSize

    public StickerItem(final Context context) {
        this(context, defaultRectangle());
    }

    public StickerItem(final Context context, final RectF rectangle) {
        this(context, rectangle, NO_ASPECT);
    }

    /**
     * @param rectangle   startup rectangle value
     * @param aspectRatio forced ratio by x (width/height)
     */
    public StickerItem(final Context context, final RectF rectangle, final float aspectRatio) {
        this.context = context;
        setRectangle(rectangle, true);

        setAspectRatio(aspectRatio);

        changeState(StickerState.Visible);
        loadResources();
    }

    public StickerItem(final Context context, final Bundle bundle) {
        this.context = context;

        // The class loader must be set before get() so the parcelable StickerKind and StickerState
        // values can be unmarshalled.
        bundle.setClassLoader(StickerKind.class.getClassLoader());

        Object rectangle = bundle.get("rectangle");
        if (!(rectangle instanceof RectF)) {
            throw new IllegalArgumentException("rectangle");
        }

        // Silent, because changeFlags already starts fully dirty.
        setRectangle((RectF) rectangle, true);

        Object aspectRatioObj = bundle.get(StickerItem.BUNDLE_ASPECT_RATIO);
        if (!(aspectRatioObj instanceof Float)) {
            throw new IllegalArgumentException(StickerItem.BUNDLE_ASPECT_RATIO);
        }

        setAspectRatio(((Float) aspectRatioObj).floatValue());

        Object rotation = bundle.get("rotation");
        if (!(rotation instanceof Float)) {
            throw new IllegalArgumentException("rotation");
        }
        setRotation(((Float) rotation).floatValue());

        Object state = bundle.get("state");
        if (!(state instanceof StickerState)) {
            throw new IllegalArgumentException("state");
        }
        changeState((StickerState) state);

        Object priority = bundle.get("priority");
        if (!(priority instanceof Integer)) {
            throw new IllegalArgumentException("priority");
        }
        setPriority(((Integer) priority).intValue());

        Object lastActionTime = bundle.get("last_action_time");
        if (!(lastActionTime instanceof Long)) {
            throw new IllegalArgumentException("last_action_time");
        }
        // Kept as saved: changeState above has moved the clock to now, and setLastActionTime would
        // give every restored sticker a new time in restore order.
        this.lastActionTime = ((Long) lastActionTime).longValue();

        Object hasFocusBorder = bundle.get("has_focus_border");
        if (!(hasFocusBorder instanceof Boolean)) {
            throw new IllegalArgumentException("has_focus_border");
        }

        // Each key must be present with the exact boxed type; a missing or mistyped value throws
        // IllegalArgumentException naming the key.
        setFocusBorder((Boolean) hasFocusBorder);

        // lastActionTime was restored above, so loadResources keeps it unless it is not positive.
        loadResources();
    }

    /**
     * Compute the cross product of the two vectors formed by p1p2 and p2p3.
     * If this is a CW turn, the cross-product will be negative.
     */
    private static float crossProduct(float x1, float y1, float x2, float y2, float x3, float y3) {
        return ((x2 - x1) * (y3 - y2) - (y2 - y1) * (x3 - x2));
    }

    /**
     * Deserialize dedicated sticker object from {@linkplain Bundle bundle} with given data format (builtin keys
     * StickerKind and parcelable have to be provided). ImageSticker and BoundedSticker require {@link ImageLoader} instance.
     */
    public static StickerItem fromBundle(final Context context, final Bundle bundle, final ImageLoader imageLoader) {
        bundle.setClassLoader(StickerKind.class.getClassLoader());

        Object kind = bundle.get(StickerKind.EXTRA);
        if (!(kind instanceof StickerKind)) {
            throw new IllegalArgumentException("Undefined data format!");
        }

        StickerItem sticker;
        // Reads the same key that was type-checked above; any kind without a case here throws
        // IllegalStateException.
        switch ((StickerKind) bundle.getParcelable(StickerKind.EXTRA)) {
            case Text:
                sticker = new TextSticker(context, bundle);
                break;
            case Image:
                sticker = new ImageSticker(context, bundle, imageLoader);
                break;
            case CropZone:
                sticker = new CropZoneSticker(context, bundle);
                break;
            case CroppedImage:
                sticker = new BoundedSticker(context, bundle, imageLoader);
                break;
            default:
                throw new IllegalStateException();
        }

        return sticker;
    }

    /**
     * Maps the rect corners to screen space, rotated about the sticker center when needed, and
     * tests a convex quad. Corner order must stay clockwise or counter-clockwise with no crossing,
     * or the side test fails.
     */
    private boolean hitTestRect(final RectF rect, final float ex, final float ey, final Matrix matrix) {

        final float[] points = new float[]{
                rect.left,
                rect.top,
                rect.right,
                rect.top,
                rect.right,
                rect.bottom,
                rect.left,
                rect.bottom
        };

        if (rotation == 0) {
            matrix.mapPoints(points);
        } else {

            Matrix rotateMatrix = getRotationMatrix(matrix);

            rotateMatrix.mapPoints(points);
        }

        // the point is inside if it lies on the inner side of all four edges (or on an edge); the
        // inner side is the way the corners turn
        float prevCross;
        boolean sign = crossProduct(points[0], points[1], points[2], points[3], points[4], points[5]) > 0;

        prevCross = crossProduct(points[0], points[1], points[2], points[3], ex, ey);
        // A zero cross product means the point is on the line through the edge, which the other
        // edges decide.
        if (prevCross != 0 && (prevCross > 0) != sign) return false;

        prevCross = crossProduct(points[2], points[3], points[4], points[5], ex, ey);
        if (prevCross != 0 && (prevCross > 0) != sign) return false;

        prevCross = crossProduct(points[4], points[5], points[6], points[7], ex, ey);
        if (prevCross != 0 && (prevCross > 0) != sign) return false;

        prevCross = crossProduct(points[6], points[7], points[0], points[1], ex, ey);
        if (prevCross != 0 && (prevCross > 0) != sign) return false;
        return true;
    }

    private void loadResources() {
        final Resources res = context.getResources();

        // Double-checked lock: the volatile read skips the lock once the values are loaded.
        // shadowRadius is written last, only after the values it guards.
        if (shadowRadius < 0) {
            synchronized (resourcesLock) {
                if (shadowRadius < 0) {
                    editIconSize = res.getDimensionPixelSize(StickersDimenIds.stickers_right_bottom_edit_icon_size);
                    shadowDelta = res.getDimensionPixelSize(StickersDimenIds.stickers_shadow_delta);
                    shadowColor = res.getColor(ShadowColorIds.stickers_shadow_color);

                    textDrawShadow = res.getBoolean(ShadowDrawableIds.stickers_text_draw_shadow);
                    imageDrawShadow = res.getBoolean(ShadowDrawableIds.stickers_image_draw_shadow);
                    croppedImageDrawShadow = res.getBoolean(ShadowDrawableIds.stickers_cropped_image_draw_shadow);

                    focusBorderDrawable = res.getDrawable(StickersDrawableIds.focus_border);
                    focusBorderCornerDrawable = res.getDrawable(StickersDrawableIds.focus_border_active_corner);
                    editPerspectiveDrawable = res.getDrawable(StickersDrawableIds.edit_perspective);
                    shadowRadius = res.getDimensionPixelSize(StickersDimenIds.stickers_shadow_radius);
                }
            }
        }

        // Frames are made per sticker from the shared drawables; if a drawable is not a
        // nine-patch, its frame stays null and drawFocusBorder draws nothing.
        if (focusBorderDrawable instanceof NinePatchDrawable) {
            focusFrame = new NinePatchFrame((NinePatchDrawable) focusBorderDrawable);
        }

        if (focusBorderCornerDrawable instanceof NinePatchDrawable) {
            cornerFrame = new NinePatchFrame((NinePatchDrawable) focusBorderCornerDrawable);
        }

        if (lastActionTime <= 0) {
            setLastActionTime(System.currentTimeMillis());
        }
    }

    protected boolean isRotatable() {
        return rotatable;
    }

    public boolean hasFocusBorder() {
        return hasFocusBorder;
    }

    protected Paint getPaint() {
        return paint;
    }

    /**
     * Marks all states as dirty.
     */
    public void markAllDirty() {
        changeFlags = Integer.MAX_VALUE;
    }

    protected void clearDirty() {
        changeFlags = 0;
    }

    protected float getMaxArea() {
        return maxArea;
    }

    /**
     * @see #fitToBounds(boolean)
     */
    public int setRectangle(float left, float top, float right, float bottom, boolean silent) {
        // Zero-size or inverted rectangles are rejected before anything changes.
        if (right - left <= 0 || bottom - top <= 0) {
            throw new IllegalArgumentException("Illegal RectF: " + left + " x " + top + " - " + right + " x " + bottom);
        }

        float
                oldLeft = rectangle.left,
                oldRight = rectangle.right,
                oldTop = rectangle.top,
                oldBottom = rectangle.bottom;

        rectangle.set(left, top, right, bottom);

        // Always silent here; the dirty marking happens below, and only when silent is false.
        fitToBounds(true);

        boolean rectangleChanged = !(oldLeft == rectangle.left && oldTop == rectangle.top
                && oldRight == rectangle.right && oldBottom == rectangle.bottom);

        if (!silent) {
            markDirty(7);
        }

        // Returns 7, the all-rectangle flag, when fitting left any edge different from before; the
        // return value does not depend on silent.
        return rectangleChanged ? 7 : 0;
    }

    public int setRectangle(RectF rect, boolean silent) {
        return setRectangle(rect.left, rect.top, rect.right, rect.bottom, silent);
    }

    /**
     * Z-order comparator: stickers with greater priority, then with later last action time, come first.
     */
    public int compareZOrder(StickerItem o) {
        // Returns negative when this sticker is above o, so an ascending sort puts the top sticker
        // first. Equal priority and time give 0.
        return priority < o.priority ?
                1 :
                priority > o.priority ?
                        -1
                        : lastActionTime < o.lastActionTime ?
                        1 :
                        lastActionTime > o.lastActionTime ?
                                -1
                                : 0;
    }

    public Matrix getRotationMatrix(final Matrix imageMatrix) {
        // Reuses the one scratch matrix per sticker; the result is overwritten by the next call,
        // so callers must not keep it.
        scratchMatrix.reset();

        return composeRotation(scratchMatrix, imageMatrix);
    }

    public abstract StickerKind getKind();

    /**
     * Sets the last action time; times that are not later than the last one given out are moved forward,
     * so that every sticker gets its own time.
     */
    public void setLastActionTime(long time) {
        // Example: clock at 1000 and two calls with 1000 give 1001 and then 1002, so the time
        // order never has ties.
        synchronized (timeLock) {
            if (time <= lastActionClock) {
                lastActionTime = ++lastActionClock;
            } else {
                lastActionClock = time;
                lastActionTime = time;
            }
        }
    }

    protected PointF clampToUnit(float x, float y) {
        if (x < 0) x = 0;
        else if (x > 1) x = 1;

        if (y < 0) y = 0;
        else if (y > 1) y = 1;

        return new PointF(x, y);
    }

    protected PointF updatePixelSize(Matrix originalMatrix, Matrix matrix) {
        float[] values = new float[]{
                0, 0,
                1, 1
        };

        // Maps the unit square's diagonal; the absolute deltas give pixels per unit on each axis,
        // ignoring any rotation in matrix.
        matrix.mapPoints(values);

        float endScaleX = Math.abs(values[2] - values[0]);
        float endScaleY = Math.abs(values[3] - values[1]);

        // The first measurement refits without silence; later changes refit silently and mark 16
        // only when the size had to change.
        if (pixelSize == null) {
            pixelSize = new PointF(endScaleX, endScaleY);

            onPixelSizeUpdated();
        } else if (!pixelSize.equals(endScaleX, endScaleY)) {
            pixelSize.set(endScaleX, endScaleY);
            int flags = fitToBounds(true);

            if (flags > 0) {
                markDirty(16);
            }
        }

        return pixelSize;
    }

    protected void onPixelSizeUpdated() {
        fitToBounds(false);
    }

    /**
     * Draws the focus frame around the sticker, the one with the active corner in corner mode.
     */
    protected void drawFocusBorder(Canvas canvas, Matrix imageMatrix, Matrix matrix) {
        NinePatchFrame frame = cornerMode ? cornerFrame : focusFrame;
        if (frame != null) {
            canvas.save();
            canvas.concat(getRotationMatrix(imageMatrix));
            PointF pixelSize = updatePixelSize(imageMatrix, matrix);
            frame.draw(canvas, rectangle, pixelSize);
            canvas.restore();
        }
    }

    protected abstract void drawContent(Canvas canvas, Matrix viewMatrix, Matrix invMatrix, PointF pixelSize);

    /**
     * Passes the image loader to the sticker; does nothing by default.
     *
     * @param imageLoader
     */
    public void setImageLoader(ImageLoader imageLoader) {
        // ignore
    }

    protected void updateLayout() {
    }

    /**
     * scale sticker around its center and keep it in bounds.
     *
     * @return false if scale is 0 or 1, otherwise true
     */
    public boolean setScale(float scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("scale < 0");
        } else if (scale == 0) {
            return false;
        } else if (scale == 1) {
            return false;
        }

        float prevWidth = rectangle.width();
        float prevHeight = rectangle.height();
        double scaledWidth = prevWidth * scale;
        float currLeft = (float) (rectangle.left - (scaledWidth - prevWidth) / 2.0);
        float currRight = (float) (scaledWidth + currLeft);
        double currWidth = currRight - currLeft;

        // With a fixed aspect ratio, height comes from the pixel-space ratio. Example: ratio 2,
        // pixelSize 800x400, width 0.5 gives 0.5/2*400/800 = 0.125. Before the first draw sets
        // pixelSize, the height is scaled as it is.
        double currHeight = !hasAspectRatio() || pixelSize == null ?
                currWidth * prevHeight / prevWidth
                : currWidth / aspectRatio * pixelSize.y / pixelSize.x;
        // Grows or shrinks evenly around the old center; fitToBounds may still clamp the result.
        float currTop = (float) (rectangle.top - (currHeight - prevHeight) / 2.0);

        setRectangleIfChanged(currLeft, currTop, currRight, (float) (currTop + currHeight));
        return true;
    }

    public boolean setRectangleIfChanged(float left, float top, float right, float bottom) {
        return setRectangle(left, top, right, bottom, false) > 0;
    }

    public boolean containsPoint(float x, float y, final Matrix matrix) {
        return hitTestRect(rectangle, x, y, matrix);
    }

    public boolean moveCenterBy(float x, float y, final MotionEvent event) {
        return moveCenterTo(rectangle.centerX() + x, rectangle.centerY() + y, event);
    }

    /**
     * Sets {@link StickerState} to sticker ({@link #state}).
     *
     * @return true if the sticker's visibility changed
     */
    public boolean changeState(StickerState state) {
        // Any state change call, even one with no effect, raises the sticker in z-order.
        setLastActionTime(System.currentTimeMillis());

        if (this.state == state) {
            return false;
        }

        // Holds the hidden flag from before the change; comparing it after tells whether
        // visibility flipped.
        boolean wasHidden = isHidden();
        this.state = state;
        return wasHidden != isHidden();
    }

    /**
     * Creates rotation-scale matrix
     *
     * @param scratchMatrix buffer to be altered
     * @param imageMatrix   common image matrix. May be <b>null</b> -- in such case does only pivot rotation
     * @return modified scratchMatrix
     */
    public Matrix composeRotation(final Matrix scratchMatrix, final Matrix imageMatrix) {
        if (imageMatrix == null) {
            scratchMatrix.setRotate(
                    rotation,
                    rectangle.centerX(),
                    rectangle.centerY()
            );
        } else {
            // Rotates about the sticker center in image coordinates, after imageMatrix, so the
            // rotation is not skewed by the image scale.
            float[] pivotPoint = new float[]{
                    rectangle.centerX(),
                    rectangle.centerY()
            };


            imageMatrix.mapPoints(pivotPoint);

            scratchMatrix.set(imageMatrix);
            scratchMatrix.postRotate(
                    rotation,
                    pivotPoint[0],
                    pivotPoint[1]
            );
        }

        return scratchMatrix;
    }

    public PointF getCenter(Matrix matrix) {
        float[] pivotPoint = new float[]{
                rectangle.centerX(),
                rectangle.centerY()
        };

        // Stickers that cannot rotate use the plain matrix even when rotation is not zero, just as
        // drawSticker does.
        if (rotation != 0 && rotatable) {
            final Matrix rotationMatrix = getRotationMatrix(matrix);
            rotationMatrix.mapPoints(pivotPoint);
        } else {
            matrix.mapPoints(pivotPoint);
        }

        return new PointF(pivotPoint[0], pivotPoint[1]);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(StickerKind.EXTRA, getKind());
        bundle.putParcelable("rectangle", rectangle);
        bundle.putFloat(BUNDLE_ASPECT_RATIO, aspectRatio);
        bundle.putFloat("rotation", rotation);
        bundle.putParcelable("state", state);
        bundle.putInt("priority", priority);
        bundle.putLong("last_action_time", lastActionTime);
        bundle.putBoolean("has_focus_border", hasFocusBorder);
        return bundle;
    }

    /**
     * Sets the priority used for z-ordering, see {@link #compareZOrder(StickerItem)}.
     *
     * @param priority the sticker's priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }


    /**
     * Draws a sticker
     *
     * @param canvas
     * @param imageMatrix transformation matrix, defines this sticker's position and rotation on final image
     * @param matrix      matrix used to compute the pixel size of the sticker's space
     */
    public void drawSticker(Canvas canvas, Matrix imageMatrix, Matrix matrix) {
        // Restored by count so that a subclass leaving extra saves open in drawContent still
        // unwinds fully.
        int saveCount = canvas.save();

        if (matrixTransform) {
            if (rotation != 0 && rotatable) {

                canvas.concat(getRotationMatrix(imageMatrix));

            } else {
                canvas.concat(imageMatrix);
            }
        } else {
            // Without the matrix transform, the content draws in screen coordinates; only the
            // rotation about the mapped center is applied.
            if (rotatable) {
                final RectF rect = new RectF();
                imageMatrix.mapRect(rect, rectangle);

                canvas.rotate(rotation, rect.centerX(), rect.centerY());
            }
        }


        // Must run before drawContent: it may refit the rectangle and set the dirty bits the
        // content reads.
        PointF pixelSize = updatePixelSize(imageMatrix, matrix);

        drawContent(canvas, imageMatrix, matrix, pixelSize);

        canvas.restoreToCount(saveCount);
    }

    protected static final float NO_ASPECT = -1;

    /**
     * Rotates the sticker by the given angle.
     *
     * @return true if the rotation changed
     */
    public boolean rotateBy(float angle) {
        return setRotation(rotation + angle);
    }

    public boolean isOnHandle(float x, float y, final Matrix matrix) {
        // Converts the icon's pixel size into unit-square units. The handle reaches r beyond the
        // bottom-right corner and 0.3r inside it.
        final float r = editIconSize / matrix.mapRadius(1);

        handleRect.set(
                rectangle.right - r * 0.3f,
                rectangle.bottom - r * 0.3f,
                rectangle.right + r,
                rectangle.bottom + r);

        return hitTestRect(handleRect, x, y, matrix);
    }


    /**
     * Move center of this sticker to given coordinates, clamped to the unit square.
     *
     * @param event motion event used to generate new location
     * @return true if and only if new {@link #rectangle} is different from current
     */
    public boolean moveCenterTo(float x, float y, final MotionEvent event) {
        // Only the center is clamped, so up to half the sticker can be outside. No refit happens;
        // only the move flag is set.
        PointF p = clampToUnit(x, y);
        float difX = p.x - rectangle.centerX();
        float difY = p.y - rectangle.centerY();

        if (difX == 0 && difY == 0) {
            return false;
        }

        rectangle.offset(difX, difY);

        markDirty(1);

        return true;
    }

    public boolean setRectangle(RectF rect) {
        return setRectangleIfChanged(rect.left, rect.top, rect.right, rect.bottom);
    }

    protected void markDirty(int flag) {
        changeFlags |= flag;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    protected boolean isFocusActive() {
        return focusActive;
    }

    @Override
    public void clearColorFilter() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int compareTo(Object another) {
        return compareZOrder((StickerItem) another);
    }

    public void setCornerMode(boolean cornerMode) {
        this.cornerMode = cornerMode;
    }

    protected boolean hasChange(int flag) {
        // Use a single positive bit; the check is > 0, so bit 31 would never test true.
        return (changeFlags & flag) > 0;
    }

    @Override
    @Deprecated
    public void draw(Canvas canvas) {
        throw new UnsupportedOperationException();
    }

    /**
     * Fixes {@link #rectangle} so this sticker keeps its aspect ratio, size limits and bounds.
     *
     * @return 2 if the size changed, otherwise 0
     */
    protected int fitToBounds(boolean silent) {

        // Rectangle is in unit-square coordinates. Without pixelSize, a fixed-aspect sticker
        // cannot be refit and is left as is.
        float width = rectangle.width();
        float height = rectangle.height();

        float factor, newSideX, newSideY, adjustedSide;

        float ratio; // ratio between width and height the sticker has to keep

        if (!hasAspectRatio()) {
            ratio = width / height;

            newSideX = width;
            newSideY = height;

        } else {

            if (pixelSize == null) {
                return 0;
            }

            // Converts the physical aspect ratio into unit-square terms. Example: aspect 1 on an
            // 800x400 image needs ratio 2 in unit space.
            float pixelRatio = pixelSize.x / pixelSize.y;
            ratio = aspectRatio * pixelRatio;

            newSideX = width;
            newSideY = height;

            if (Math.abs(aspectRatio - width / height) > 0.001f
                    || Math.abs(aspectRatio - ratio) > 0.001f) {

                factor = aspectRatio / (width / height);
                adjustedSide = factor * pixelRatio;

                if (aspectRatio < ratio) {
                    newSideX = adjustedSide * width;

                } else {
                    newSideY = height / adjustedSide;
                }
            }

        }

        // No side may pass 0.95 of the image; the other side follows the ratio, within the minimum
        // size.
        if (newSideX > .95f) {
            newSideY = Math.min(Math.max(.95f / ratio, getMinHeight()), .95f);
            newSideX = newSideY * ratio;

        } else if (newSideY > .95f) {
            newSideX = Math.min(Math.max(.95f * ratio, getMinWidth()), .95f);
            newSideY = newSideX / ratio;
        }

        // Applied after the maximum, so the minimum size wins when the two conflict.
        if (newSideX < getMinWidth()) {
            newSideY = Math.max(getMinWidth() / ratio, getMinHeight());
            newSideX = newSideY * ratio;

        } else if (newSideY < getMinHeight()) {
            newSideX = Math.max(getMinHeight() * ratio, getMinWidth());
            newSideY = newSideX / ratio;
        }

        // Size flags use only bit 2; move and rotation bits are set elsewhere.
        int flags = 0;

        // keep at least half of the sticker inside the unit square
        if (width != newSideX) {
            flags |= 2;

            rectangle.left = rectangle.centerX() - newSideX / 2;
            rectangle.right = rectangle.left + newSideX;
            if (rectangle.left < -newSideX / 2) {
                rectangle.left = -newSideX / 2;
                rectangle.right = rectangle.left + newSideX;

            } else if (rectangle.right > 1 + newSideX / 2) {
                rectangle.right = 1 + newSideX / 2;
                rectangle.left = rectangle.right - newSideX;
            }
        }

        if (height != newSideY) {
            flags |= 2;

            rectangle.top = rectangle.centerY() - newSideY / 2;
            rectangle.bottom = rectangle.top + newSideY;
            if (rectangle.top < -newSideY / 2) {
                rectangle.top = -newSideY / 2;
                rectangle.bottom = rectangle.top + newSideY;

            } else if (rectangle.bottom > 1 + newSideY / 2) {
                rectangle.bottom = 1 + newSideY / 2;
                rectangle.top = rectangle.bottom - newSideY;
            }
        }

        if (!silent) {
            markDirty(flags);
        }
        return flags;
    }

    protected void setMaxArea(int area) {
        // Example: 5,000 becomes 10,000; 2,000,000 becomes 1,000,000.
        maxArea = Math.max(1000 * 10, Math.min(area, 1000 * 1000));
    }

    protected float getMinWidth() {
        return .02f;
    }

    /**
     * Sets the aspect ratio and refits the sticker.
     *
     * @param aspectRatio sticker's width/height. To reset the ration use {@link #NO_ASPECT}.
     */
    public void setAspectRatio(float aspectRatio) {
        // Refits only when the value changes. With a ratio set and no pixelSize yet, fitToBounds
        // returns early.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;

            onPixelSizeUpdated();
        }
    }

    protected void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    protected void setMatrixTransform(boolean matrixTransform) {
        this.matrixTransform = matrixTransform;
    }

    protected float getMinHeight() {
        return .02f;
    }

    /**
     * Sets the sticker rotation, normalized to [0, 360).
     *
     * @param rotation new rotation value
     * @return true iff rotation changed
     */
    public boolean setRotation(float rotation) {
        // Java % keeps the sign: -30 % 360 is -30, so adding 360 gives 330.
        rotation %= 360;

        rotation = (rotation < 0) ? (rotation + 360) : (rotation);

        if (this.rotation != rotation) {
            this.rotation = rotation;
            markDirty(4);
            return true;
        }

        return false;
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isStateful() {
        return false;
    }

    @Override
    public void jumpToCurrentState() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDither(boolean dither) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setBounds(Rect bounds) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setChangingConfigurations(int configs) {
        throw new UnsupportedOperationException();
    }

    public void setFocusBorder(boolean drawFocusBorder) {
        this.hasFocusBorder = drawFocusBorder;
    }

    @Override
    public int[] getState() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean setState(int[] stateSet) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Region getTransparentRegion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Drawable mutate() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateSelf() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unscheduleSelf(Runnable what) {
        throw new UnsupportedOperationException();
    }

    protected void setFocusActive(boolean activated) {
        focusActive = activated;
    }

    public ValueAnimator getSnapAnimator() {
        return null;
    }

    public Matrix getTransformMatrix() {
        return transformMatrix;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean hasAspectRatio() {
        return aspectRatio > 0;
    }

    public RectF getRectangle() {
        return new RectF(rectangle);
    }

    public float getRotation() {
        return rotation;
    }

    public StickerState getStickerState() {
        return state;
    }

    public boolean isHidden() {
        return state != StickerState.Visible;
    }
}
