/*
 * Shows one image fitted and centred in the view, lets the user pan, pinch-zoom and fling it, and
 * draws stickers over it that can be selected, dragged, scaled and rotated. Positions pass through
 * a unit coordinate space: imageMatrix maps drawable pixels to the unit square, zoomMatrix holds
 * zoom and pan inside that space, and fitMatrix places the unit square in the view. displayMatrix
 * combines fitMatrix and zoomMatrix, or is fitMatrix alone when zoom is off, and drives both
 * drawing and hit-testing. onTouchEvent feeds tap, drag and pinch detectors that call back into
 * onGestureStart and onGestureUpdate, which route each change to either the focused sticker or the
 * image zoom. updateImageLayout builds the matrices only after onSizeChanged has run, and
 * selection lives in the stickers TreeSet plus focusedSticker, with listener callbacks on each
 * selection change.
 */
package com.norvenia.stickers.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.nineoldandroids.animation.ValueAnimator;
import com.norvenia.stickers.gesture.GestureListener;
import com.norvenia.stickers.gesture.GestureTransform;
import com.norvenia.stickers.gesture.ImageLoader;
import com.norvenia.stickers.gesture.PinchDetector;
import com.norvenia.stickers.gesture.ScaleRotateDetector;
import com.norvenia.stickers.models.StickerState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Implements GestureListener so the pinch and drag detectors created in initialize report their
 * gestures back to this view.
 */
public class StickersImageView extends View implements GestureListener {

    /**
     * Source of the image; setImageUri loads it through imageLoader, and it is written to and read
     * from the saved instance state.
     */
    protected Uri imageUri;

    /**
     * Receives imagePadding each time updateImageLayout recomputes it for a drawable, and once
     * immediately when registered.
     */
    public BoundsListener paddingChangeListener;
    public static final String TAG = StickersImageView.class.getSimpleName();

    /**
     * Told about sticker selection, deselection and the end or cancel of a gesture; it may be
     * null, and each call site checks for that.
     */
    StickerTouchHandler stickerStateListener;
    /**
     * True on API 17 and below; onMeasure then skips re-measuring the derived side against its own
     * spec.
     */
    private static final boolean legacySdk = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1;

    public ImageLoader imageLoader;
    private float imageRotation;
    private Context context;
    /**
     * A third of the platform's scaled touch slop, set in initialize; a move farther than this
     * from the focus point starts a pan or a sticker drag.
     */
    private int touchSlop;
    private boolean laidOut = false;
    boolean stickersEnabled = true;
    private boolean zoomEnabled = true;
    private Drawable imageDrawable;
    /**
     * Both are -1 when there is no drawable; otherwise they hold the drawable's bounds or
     * intrinsic size, which can still be non-positive, in which case updateImageLayout uses the
     * content area size.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;
    /**
     * Maps the drawable's pixel bounds onto UNIT_RECT.
     */
    private final Matrix imageMatrix = new Matrix();
    private float minScale = 1f;
    private float maxScale = 4f;
    /**
     * Ratio of the content area to the fitted image rectangle on each axis, at least 1 on both;
     * zoom clamping lets the image shift on an axis only once the scale exceeds that axis's value.
     */
    private final PointF contentScale = new PointF();
    private final Point viewSize = new Point();
    /**
     * Half the content size as a fraction of the full view size; the clamp window used during zoom
     * is centred on it.
     */
    private final PointF pixelCenter = new PointF();
    /**
     * fitMatrix places the unit square on the view, zoomMatrix holds pan and zoom inside unit
     * space, displayMatrix is their product, and invertedMatrix is its inverse, used to map view
     * pixels back.
     */
    final Matrix fitMatrix = new Matrix();
    final Matrix zoomMatrix = new Matrix();
    final Matrix displayMatrix = new Matrix();
    Matrix invertedMatrix = new Matrix();

    /**
     * The unit square mapped through displayMatrix, i.e. where the image sits on screen in view
     * pixels; onDraw clips stickers to it.
     */
    final RectF visibleRect = new RectF();

    private FlingRunnable flingRunner;
    private PinchDetector pinchDetector;
    private ScaleRotateDetector dragDetector;
    private GestureDetector tapDetector, doubleTapDetector;

    /**
     * Shared by all instances and used as the source of many mappings, so it must never be
     * modified.
     */
    static final RectF UNIT_RECT = new RectF (0, 0, 1, 1);
    private boolean clipToImage = true;
    /**
     * Ordered by StickerItem's own comparison, which also decides membership and duplicates.
     * onDraw walks the set in descending order, so the first element is painted last and ends on
     * top; findStickerAt walks it in ascending order and so hits that top-most sticker first.
     */
    private final TreeSet<StickerItem> stickers = new TreeSet<StickerItem>();

    /**
     * The selected sticker, or null; when set it is also an element of stickers and takes drag,
     * scale and rotate input instead of the image.
     */
    StickerItem focusedSticker;

    /**
     * Set once a one-finger pan, or a pinch with no focused sticker, has started; while it is
     * true, lifting the finger does not select a sticker.
     */
    boolean scrolling = false;
    /**
     * (-1, -1) marks that no touch is in progress; focusPoint is where the current pointer set
     * went down, and lastTouch is the point the next move delta is measured from.
     */
    private final PointF focusPoint = new PointF(-1, -1);
    final PointF lastTouch = new PointF(-1, -1);
    private final RectF imagePadding = new RectF();
    private boolean singleTouch = true;
    private boolean stickerTouched = false;
    private boolean activeCornerEnabled = false;
    private Drawable backgroundSelector;
    /**
     * Scratch objects reused by canScroll and onDraw so those calls do not allocate.
     */
    private Rect drawableBounds = new Rect();
    private Rect backgroundSelectorPadding = new Rect();
    private RectF tmpRect = new RectF();
    private ValueAnimator currentAnimator;
    /**
     * Fades the image in from 0 to 255 over 200 ms when a drawable replaces none; onDraw reads its
     * animated value.
     */
    private final ValueAnimator alphaAnimator = ValueAnimator.ofInt(new int[]{0, 255});
    private ValueAnimator.AnimatorUpdateListener animatorListener;

    /**
     * Each of the three constructors sets up the fade animator, creates the listener that
     * invalidates while a started animator runs, and then calls initialize, so keep them in step
     * when changing one.
     */
    public StickersImageView(Context context) {
        super(context);
        alphaAnimator.setDuration(200L);
        alphaAnimator.addUpdateListener(new ViewInvalidateListener(this));
        this.animatorListener = new AnimationInvalidateListener(this);
        initialize(context);
    }

    public StickersImageView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        alphaAnimator.setDuration(200L);
        alphaAnimator.addUpdateListener(new ViewInvalidateListener(this));
        this.animatorListener = new AnimationInvalidateListener(this);
        initialize(context);
    }

    public StickersImageView(Context context,
                             AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        alphaAnimator.setDuration(200L);
        alphaAnimator.addUpdateListener(new ViewInvalidateListener(this));
        this.animatorListener = new AnimationInvalidateListener(this);
        initialize(context);
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    /**
     * Maps the drawable's bounds through imageMatrix and displayMatrix into view pixels. A
     * negative direction asks whether content lies at least 1 px past the left edge, any other
     * value whether it lies at least 1 px past the right edge; an unzoomed image, or no drawable,
     * gives false.
     */
    public boolean canScroll(int direction) {
        if (isZoomed() && imageDrawable != null) {
            imageDrawable.copyBounds(drawableBounds);
            tmpRect.set(drawableBounds);
            imageMatrix.mapRect(tmpRect);
            displayMatrix.mapRect(tmpRect);

            if (direction < 0) {
                return tmpRect.left <= -1.0f;
            } else {
                return tmpRect.right - getWidth() >= 1.0f;
            }
        }
        return false;
    }

    /**
     * Builds the sticker from its saved bundle with the current image loader and adds it, which
     * also selects it when it is hidden.
     */
    public StickerItem createStickerFromBundle(Bundle data) {
        StickerItem sticker = StickerItem.fromBundle(context, data, imageLoader);
        addSticker(sticker);
        return sticker;
    }

    /**
     * AT_MOST caps the desired size, EXACTLY replaces it and UNSPECIFIED keeps it; for example, a
     * desired 800 under AT_MOST 500 gives 500.
     */
    private int measureDimension(int desiredSize, int measureSpec) {
        int result = desiredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = Math.min(desiredSize, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            default:
                break;
        }
        return result;
    }

    private void loadImage() {
        // Do we have an image to load?
        if (imageLoader != null && imageUri != null) {
            // The result comes back through a ViewImageCallback bound to this view; setImageLoader
            // calls this again when the loader arrives after the URI.
            imageLoader.loadImage(imageUri, null, new ViewImageCallback(this));
        }
    }

    /**
     * Sets both focusPoint and lastTouch to the midpoint, so the slop check and move deltas
     * restart from it.
     */
    private void rememberMidpoint(float x1, float y1, float x2, float y2) {
        final PointF point = midpoint(x1, y1, x2, y2);
        setFocusPoint(point.x, point.y);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initialize(Context context) {
        this.context = context;
        setWillNotCacheDrawing(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 3;
        // Both custom detectors report to this view through GestureListener; the second
        // GestureDetector is fed only while no pinch is in progress.
        pinchDetector = new PinchDetector(context, this);
        dragDetector = new ScaleRotateDetector(context, this);
        tapDetector = new GestureDetector(context, new TapGestureListener(this));
        doubleTapDetector = new GestureDetector(context, new StickersGestureListener(this));
    }

    /**
     * Adds the invalidating listener and keeps the animator in currentAnimator so releaseAnimator
     * can cancel it; a null animator is ignored.
     */
    private void startAnimator(ValueAnimator animator) {
        if (animator != null) {
            animator.addUpdateListener(animatorListener);
            animator.start();
            currentAnimator = animator;
        }
    }

    /**
     * Runs the action on the next animation frame on API 16 and up, and after a fixed 16 ms delay
     * on older versions; tryStartFling posts its fling runner through this.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void postCompat(Runnable action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            postOnAnimation(action);
        }
        else {
            postDelayed(action, 16);
        }
    }

    /**
     * Rebuilds imageMatrix, fitMatrix, imagePadding and contentScale for the current size and
     * drawable, then re-applies the zoom limits. Example with no padding, a 1000 x 500 view and a
     * 400 x 400 image: the centred fit is 500 x 500 at x 250, so imagePadding is (250, 0, 250, 0)
     * and contentScale is (2, 1).
     */
    private void updateImageLayout() {
        // Does nothing until onSizeChanged has set laidOut, because the view has no size before
        // that.
        if (laidOut) {
            fitMatrix.reset();

            final int width = getWidth();
            final int height = getHeight();
            final RectF viewRect = new RectF(getPaddingLeft(), getPaddingTop(),
                                             width - getPaddingRight(), height - getPaddingBottom());
            int cropW = (int) viewRect.width();
            int cropH = (int) viewRect.height();
            // When padding leaves no content area, it returns with fitMatrix already reset and
            // without refreshing the other matrices.
            if (cropW <= 0 || cropH <= 0) {
                return;
            }
            viewSize.set((int) viewRect.width(), (int) viewRect.height());
            pixelCenter.set(0.5f * cropW / width, 0.5f * cropH / height);

            if (imageDrawable != null) {
                // Without a positive image size, the drawable is stretched to the content area
                // size.
                if (imageWidth > 0 && imageHeight > 0) {
                    cropW = imageWidth;
                    cropH = imageHeight;
                }

                imageDrawable.setBounds(0, 0, cropW, cropH);

                final RectF imageRect = new RectF(0, 0, cropW, cropH);
                // imageMatrix maps drawable pixels to unit space; fitMatrix is used first only to
                // find the centred fitted rectangle, which overwrites imageRect in place.
                imageMatrix.setRectToRect(imageRect, UNIT_RECT, Matrix.ScaleToFit.FILL);
                fitMatrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
                fitMatrix.mapRect(imageRect);

                imagePadding.set(imageRect.left, imageRect.top,
                                 viewRect.width() - imageRect.right,
                                 viewRect.height() - imageRect.bottom);

                if (paddingChangeListener != null) {
                    paddingChangeListener.onBoundsChanged(imagePadding);
                }

                contentScale.set(viewRect.width() / imageRect.width(),
                                 viewRect.height() / imageRect.height());

                // fitMatrix is then rebuilt to map the unit square onto that fitted rectangle,
                // which is the part displayMatrix builds on.
                fitMatrix.setRectToRect(UNIT_RECT, imageRect, Matrix.ScaleToFit.FILL);
            }
            else {
                contentScale.set(1, 1);
                // With no drawable, the unit square covers the whole content area.
                fitMatrix.setRectToRect(UNIT_RECT, viewRect, Matrix.ScaleToFit.FILL);
            }

            refreshMatrix();
        }
    }

    /**
     * Targets a pure scale-plus-translate matrix in unit space, given as the nine values of
     * Matrix.getValues, and animates toward it over 400 ms with the animated value running from 1
     * to 0. startXY and currentXY both start as copies of the current zoomMatrix and go to
     * MatrixUpdater with the target. The animator is started directly rather than through
     * startAnimator, so releaseAnimator does not cancel it.
     */
    private void animateZoom(float targetScale, float xPixels, float yPixels) {
        float[] targetScaleXY = {targetScale, 0, xPixels, 0, targetScale, yPixels, 0, 0, 1};
        float[] startXY = new float[9];
        float[] currentXY = new float[9];
        zoomMatrix.getValues(startXY);
        zoomMatrix.getValues(currentXY);

        final ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1f, 0f});
        animator.setDuration(400L);
        animator.addUpdateListener(new MatrixUpdater(this, currentXY, targetScaleXY, startXY));
        animator.start();
    }

    /**
     * Moves only lastTouch to the midpoint, leaving focusPoint in place for the slop check.
     */
    private void updateGesture(float fx1,
                               float fy1, float fx2,
                               float fy2) {
        final PointF point = midpoint(fx1, fy1, fx2, fy2);
        setLastTouch(point.x, point.y);
    }

    private PointF midpoint(float x1, float y1, float x2, float y2) {
        return new PointF(0.5f * (x1 + x2), 0.5f * (y1 + y2));
    }

    /**
     * Clamps zoomMatrix to the range minScale to maxScale around the given focus. It then keeps
     * the image centre inside a window around pixelCenter, so the image edges cannot move inside
     * the view once the image is larger than the view. Finally it rebuilds displayMatrix, its
     * inverse, visibleRect and the drag smoothing; when zoom is off, the display matrix is just
     * fitMatrix.
     */
    private void constrainAndNotify(float focusX, float focusY) {
        if (zoomEnabled) {
            // mapRadius(1) gives the uniform scale factor of zoomMatrix, e.g. 2 at double zoom.
            float scale = zoomMatrix.mapRadius(1f);

            if (scale < minScale ||
                    !zoomEnabled && scale != minScale) {
                float postScale = minScale / scale;
                zoomMatrix.postScale(postScale, postScale, focusX, focusY);
                scale = minScale;
            } else if (scale > maxScale) {
                final float postScale = maxScale / scale;
                zoomMatrix.postScale(postScale, postScale, focusX, focusY);
                scale = maxScale;
            }

            // Half the amount by which the zoomed image exceeds the view on each axis, in unit
            // coordinates, and 0 while it still fits. Example: contentScale.x 1 and scale 2 give
            // xOver 0.5, so the mapped centre may range over pixelCenter.x plus or minus 0.5.
            float xOver = 0f;
            float yOver = 0f;

            if (scale >= contentScale.x) {
                xOver = 0.5f * (scale - contentScale.x);
            }
            if (scale >= contentScale.y) {
                yOver = 0.5f * (scale - contentScale.y);
            }

            final RectF clamp = new RectF(pixelCenter.x - xOver,
                                          pixelCenter.y - yOver,
                                          pixelCenter.x + xOver,
                                          pixelCenter.y + yOver);

            // Maps the image centre through zoomMatrix and shifts it back into the clamp window
            // when it lies outside; a centre already inside leaves the matrix untouched.
            float[] xy = {0.5f, 0.5f};
            zoomMatrix.mapPoints(xy);
            float postX = 0f;
            if (xy[0] < clamp.left) {
                postX = clamp.left - xy[0];
            } else if (xy[0] > clamp.right) {
                postX = clamp.right - xy[0];
            }
            float postY = 0f;
            if (xy[1] < clamp.top) {
                postY = clamp.top - xy[1];
            } else if (xy[1] > clamp.bottom) {
                postY = clamp.bottom - xy[1];
            }

            if (postX != 0 || postY != 0) {
                zoomMatrix.postTranslate(postX, postY);
            }
            displayMatrix.setConcat(fitMatrix, zoomMatrix);
        } else {
            displayMatrix.set(fitMatrix);
        }

        // update inverse matrix and visible rect
        displayMatrix.invert(invertedMatrix);
        displayMatrix.mapRect(visibleRect, UNIT_RECT);

        // update drag detector smoothing
        dragDetector.setSmoothing(displayMatrix.mapRadius(0.02828427f));
    }

    /**
     * Maps a view pixel back through a freshly inverted displayMatrix into unit image coordinates,
     * where the displayed image spans 0 to 1 on both axes. Example: with the image fitted 500 px
     * wide at x 250 and no zoom, touch x 500 maps to 0.5.
     */
    private PointF mapToImage(float touchX, float touchY) {
        final float[] xy = {touchX, touchY};
        final Matrix matrix = new Matrix();
        displayMatrix.invert(matrix);
        matrix.mapPoints(xy);
        return new PointF(xy[0], xy[1]);
    }

    /**
     * The step from lastTouch to the given point in unit coordinates, the space onScroll and
     * sticker moves expect; in the example above, 50 px becomes 0.1.
     */
    private PointF computeDelta(float touchX, float touchY) {
        final PointF lastTouchPos = mapToImage(lastTouch.x, lastTouch.y);
        final PointF curTouchPos = mapToImage(touchX, touchY);
        return new PointF(curTouchPos.x - lastTouchPos.x, curTouchPos.y - lastTouchPos.y);
    }

    private void setFocusPoint(float x, float y) {
        lastTouch.x = focusPoint.x = x;
        lastTouch.y = focusPoint.y = y;
    }

    private void setLastTouch(float x, float y) {
        lastTouch.x = x;
        lastTouch.y = y;
    }

    /**
     * Width of the displayed unit square divided by the content width; for example, 500 px in a
     * 1000 px view gives 0.5, and doubling the zoom gives 1.
     */
    private float getBackgroundZoom() {
        float[] xy = new float[]{0f, 0f, 1f, 1f};
        displayMatrix.mapPoints(xy);
        return (xy[2] - xy[0]) / viewSize.x;
    }

    private PointF offsetFromFocus(float x, float y) {
        final float dx = x - focusPoint.x;
        final float dy = y - focusPoint.y;
        return new PointF(dx, dy);
    }

    /**
     * Euclidean distance from focusPoint in view pixels, compared against touchSlop.
     */
    private float distanceFromFocus(float x, float y) {
        final PointF offset = offsetFromFocus(x, y);
        return (float) Math.sqrt(Math.pow(Math.abs(offset.x), 2) +
                                         Math.pow(Math.abs(offset.y), 2));
    }

    /**
     * Treats the displayed image as a scrollable range in view pixels and starts a FlingRunnable
     * only when the velocity points toward room left on at least one axis. Example: a 2000 px wide
     * image in a 1000 px view with its left edge at -300 gives maxX 1000 and startX 300, so a
     * leftward velocity can fling because 300 < 1000. The velocities are negated because startX
     * grows as the image moves opposite to the finger.
     */
    final boolean tryStartFling(float velocityX, float velocityY) {
        // Any running fling is cancelled first, even when no new one starts.
        cancelFling();
        RectF bounds = new RectF();
        displayMatrix.mapRect(bounds, UNIT_RECT);
        int maxX = (int) (bounds.width() - viewSize.x);
        int startX;
        // An image no wider than the view has no horizontal range, so both the limit and the start
        // are 0.
        if (maxX > 0) {
            startX = (int) -bounds.left;
        } else {
            maxX = 0;
            startX = 0;
        }
        int maxY = (int) (bounds.height() - viewSize.y);
        int startY;
        if (maxY > 0) {
            startY = (int) -bounds.top;
        } else {
            maxY = 0;
            startY = 0;
        }
        final boolean canFling = (velocityX < 0 ? startX < maxX : startX > 0) ||
                (velocityY < 0 ? startY < maxY : startY > 0);
        if (canFling) {
            flingRunner = new FlingRunnable(this, context, startX, startY, maxX, maxY,
                                            (int) -velocityX, (int) -velocityY);
            postCompat(flingRunner);
            return true;
        }
        return false;
    }

    //region Scroll/Scale events

    private void refreshMatrix() {
        // Re-clamps around the unit centre; used after pans and limit changes, where no touch
        // focus applies.
        constrainAndNotify(0.5f, 0.5f);
    }

    /**
     * Returns touch tracking to idle: single touch assumed, no handle grabbed, and the (-1, -1)
     * sentinel in both focusPoint and lastTouch, so later moves are ignored until the next press.
     */
    private void resetGestureState() {
        singleTouch = true;
        stickerTouched = false;
        setFocusPoint(-1, -1);
        invalidate();
    }

    /**
     * Helper method to check if touch events are currently down.
     *
     * @return true if lastTouch is set (both coordinates are non-negative).
     */
    private boolean hasTouchPoint() {
        return lastTouch.x >= 0 && lastTouch.y >= 0;
    }

    /**
     * Returns whether a fling runner was pending.
     */
    private boolean cancelFling() {
        if (flingRunner != null) {
            flingRunner.cancel();
            flingRunner = null;
            return true;
        }
        return false;
    }

    /**
     * Wraps the bitmap only when it differs from the one already shown, so passing the same bitmap
     * again neither rebuilds the layout nor restarts the fade; a drawable that is not a
     * BitmapDrawable is always replaced.
     */
    final void setImageBitmap(Bitmap bitmap) {
        if(this.imageDrawable == null || !(this.imageDrawable instanceof BitmapDrawable) ||
                ((BitmapDrawable)this.imageDrawable).getBitmap() != bitmap) {
            setImageDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
        }
    }

    /**
     * Null bundles are skipped; each sticker goes through addSticker, so hidden ones are selected
     * as they arrive.
     */
    public void addStickers(Collection<? extends Bundle> data) {
        for (Bundle sticker : data) {
            if (sticker != null) {
                addSticker(StickerItem.fromBundle(context, sticker, imageLoader));
            }
        }
    }

    /**
     * Image rotation hook; it reports no change here, so a rotation gesture with no focused
     * sticker only scales the image.
     */
    protected boolean onRotate(float degrees) {
        return false;
    }

    /**
     * preTranslate applies the delta before the current zoom, so dx and dy are in unscaled unit
     * coordinates, which is what computeDelta produces; the refresh then pulls the result back
     * inside the pan window.
     */
    protected boolean onScroll(float dx, float dy) {
        zoomMatrix.preTranslate(dx, dy);
        refreshMatrix();
        return true;
    }

    /**
     * Scales about the focus in unit coordinates and then clamps around that same focus, so
     * hitting a limit does not shift the point under the fingers.
     */
    protected boolean onScale(float scale, float focusX, float focusY) {
        zoomMatrix.postScale(scale, scale, focusX, focusY);
        constrainAndNotify(focusX, focusY);
        return true;
    }

    /**
     * Toggles between the fitted view and a 2.5x zoom that keeps the tapped point under the
     * finger. Example: a tap at x 400 in a 1000 px view gives xPixels = -1.5 * 0.4 = -0.6, and 2.5
     * * 0.4 - 0.6 = 0.4, so the tapped fraction stays in place. The same clamp window as in
     * constrainAndNotify is applied to the target, so the animation ends at an allowed position.
     */
    public void zoomToTap(MotionEvent ev) {
        if (!isZoomEnabled()) {
            return;
        }

        if (isZoomed()) {
            resetZoom();
        } else {
            if (ev == null || getWidth() <= 0 || getHeight() <= 0) {
                return;
            }

            float scale = 2.5f;
            float w2h = 0.5f;
            float xPixels = -scale * ev.getX() * (1.0f - 1.0f / scale) / getWidth();
            float yPixels = -scale * ev.getY() * (1.0f - 1.0f / scale) / getHeight();
            float xOver = 0f;
            float yOver = 0f;

            if (scale >= contentScale.x) {
                xOver = 0.5f * (scale - contentScale.x);
            }
            if (scale >= contentScale.y) {
                yOver = 0.5f * (scale - contentScale.y);
            }

            final RectF clamp = new RectF(pixelCenter.x - xOver,
                                          pixelCenter.y - yOver,
                                          pixelCenter.x + xOver,
                                          pixelCenter.y + yOver);

            // Target position of the unit centre under the new matrix, 0.5 * 2.5 - 0.6 = 0.65 in
            // the example; with contentScale.x 1 the window is pixelCenter.x plus or minus 0.75,
            // so no correction is needed.
            float[] xy = {w2h * scale + xPixels, w2h * scale + yPixels};
            float postX = 0f;
            if (xy[0] < clamp.left) {
                postX = clamp.left - xy[0];
            } else if (xy[0] > clamp.right) {
                postX = clamp.right - xy[0];
            }
            float postY = 0f;
            if (xy[1] < clamp.top) {
                postY = clamp.top - xy[1];
            } else if (xy[1] > clamp.bottom) {
                postY = clamp.bottom - xy[1];
            }

            animateZoom(scale, xPixels + postX, yPixels + postY);
        }
    }
    //endregion

    //region Stickers

    public int getImageStickersCount() {
        // Counts only stickers that are ImageSticker instances.
        Iterator<StickerItem> iterator = getStickers().descendingIterator();
        int count = 0;
        while (iterator.hasNext()) {
            if (iterator.next() instanceof ImageSticker) {
                count++;
            }
        }
        return count;
    }

    /**
     * With a focused sticker, a ScaleRotateDetector gesture always redraws and skips the state
     * change, while any other gesture moves the sticker to Transformed and redraws only if that
     * changed its state. Returns true so the detector keeps the gesture.
     */
    @Override
    public boolean onGestureStart(GestureTransform gesture) {
        if (stickersEnabled) {
            if (focusedSticker != null) {
                // need perform when scaling
                if (gesture instanceof ScaleRotateDetector ||
                        focusedSticker.changeState(StickerState.Transformed)) {
                    invalidate();
                }
            }
        }
        return true;
    }

    @Override
    public void onGestureEnd(GestureTransform gesture) {

    }

    /**
     * Sends the gesture to the focused sticker when stickers are enabled; otherwise it scales the
     * image around the gesture focus mapped into unit coordinates. The non-short-circuit | applies
     * both scale and rotation even when the first reports a change.
     */
    @Override
    public boolean onGestureUpdate(GestureTransform gesture) {
        final float scale = gesture.getScale();
        if (stickersEnabled && focusedSticker != null) {
            final float rotate = (float) gesture.getRotation();
            if (focusedSticker.setScale(scale) | focusedSticker.rotateBy(rotate)) {
                invalidate();
            }
        } else {
            final float rotate = (float) gesture.getRotation();
            final PointF focus = mapToImage(gesture.getFocusX(), gesture.getFocusY());

            if (onScale(scale, focus.x, focus.y) | onRotate(rotate)) {
                invalidate();
            }
        }
        return true;
    }

    /**
     * Makes the sticker the focused one and returns whether a redraw is needed. The sticker is
     * taken out of the set, the old focus is cleared and it becomes Focused before it goes back
     * in, so the TreeSet places it by what its comparison sees after the change. Selecting the
     * already focused sticker does nothing, and an unknown sticker is only logged, leaving focus
     * as it was.
     */
    public boolean selectSticker(StickerItem sticker) {
        boolean needInvalidate = false;
        if (focusedSticker != sticker) {
            Log.i("TestStickersImageView", "mFocusedSticker removeStickers");
            boolean removed = stickers.remove(sticker);
            // fall back to a linear search by identity
            if (!removed) {
                final Iterator<StickerItem> iterator = stickers.descendingIterator();
                while (iterator.hasNext()) {
                    if (iterator.next() == sticker) {
                        iterator.remove();
                        removed = true;
                        break;
                    }
                }
            }
            if (removed) {
                // The old focus is released with keepGesture true, so the listener gets
                // onStickerRemoved without endGesture, then onStickerSelected for the new one.
                needInvalidate |= deselectFocusedSticker(true);

                needInvalidate |= sticker.changeState(StickerState.Focused);

                stickers.add(sticker);
                focusedSticker = sticker;
                if (stickerStateListener != null) {
                    stickerStateListener.onStickerSelected(sticker);
                }
            } else {
                Log.e(TAG, "setFocusedSticker", new IllegalArgumentException("Unknown sticker!"));
            }
        }
        return needInvalidate;
    }

    /**
     * Rejects null, clears focus first when this sticker is focused (passing keepGesture through),
     * and returns whether the set, comparing by StickerItem's ordering, held it.
     */
    public boolean removeSticker(StickerItem sticker, boolean keepGesture) {

        Log.i("TestStickersImageView", "mFocusedSticker removeSticker");
        if (sticker == null) {
            throw new IllegalArgumentException("Null");
        }

        if (focusedSticker == sticker) {
            deselectFocusedSticker(keepGesture);
        }
        return stickers.remove(sticker);
    }

    public boolean removeAllStickers() {
        return removeAllStickersWithDeselect(false);
    }

    /**
     * Returns false and leaves focus untouched when there are no stickers; otherwise it drops
     * focus and empties the set.
     */
    public boolean removeAllStickersWithDeselect(boolean keepGesture) {
        if (stickers.size() > 0) {
            deselectFocusedSticker(keepGesture);
            stickers.clear();
            Log.i("TestStickersImageView", "removeStickers");
            return true;
        }
        return false;
    }

    public boolean clearFocusedSticker() {
        return deselectFocusedSticker(false);
    }

    /**
     * Moves the focused sticker back to Visible and clears the field before calling the listener,
     * so callbacks already see no focus. onStickerRemoved is sent each time, endGesture only when
     * keepGesture is false. Returns whether the state change needs a redraw, and false when
     * nothing was focused.
     */
    public boolean deselectFocusedSticker(boolean keepGesture) {
        boolean needInvalidate = false;
        Log.i("TestStickersImageView", "deselectFocusedSticker");
        if (focusedSticker != null) {
            needInvalidate = focusedSticker.changeState(StickerState.Visible);
            StickerItem sticker = focusedSticker;
            this.focusedSticker = null;
            if (stickerStateListener != null) {
                stickerStateListener.onStickerRemoved(sticker);
                if (!keepGesture) {
                    stickerStateListener.endGesture();
                }
            }
        }
        return needInvalidate;
    }

    /**
     * A sticker that compares equal to one already present is not added, which is only logged, and
     * the steps below still run. Image stickers receive the view's loader, and a hidden sticker is
     * selected at once.
     */
    public void addSticker(StickerItem sticker) {
        Log.i("TestStickersImageView", "addSticker count = " + sticker.getKind() + "count = " + stickers.size());
        if(!stickers.add(sticker)) {
            Log.i("TestStickersImageView", "addSticker WTF!!!");
        }

        if (sticker instanceof ImageSticker) {
            sticker.setImageLoader(imageLoader);
        }

        if (sticker.isHidden()) {
            selectSticker(sticker);
        }
    }

    /**
     * False when nothing is focused; otherwise the removal also ends the listener's gesture.
     */
    public boolean removeFocusedSticker() {
        return focusedSticker != null && removeSticker(focusedSticker);
    }

    public boolean removeSticker(StickerItem sticker) {
        return removeSticker(sticker, false);
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public int getStickersCount() {
        return stickers.size();
    }

    public StickerItem getFocusedSticker() {
        return focusedSticker;
    }

    protected TreeSet<StickerItem> getStickers() {
        return stickers;
    }

    protected boolean isActiveCornerEnabled() {
        return activeCornerEnabled;
    }

    /**
     * Any non-identity zoomMatrix counts as zoomed, including a pure pan.
     */
    public boolean isZoomed() {
        return !zoomMatrix.isIdentity();
    }

    /**
     * Animates back to the identity zoom; ignored when zoom is off or there is nothing to undo.
     */
    public void resetZoom() {
        if (!isZoomEnabled() || !isZoomed()) {
            return;
        }
        animateZoom(1f, 0, 0);
    }

    /**
     * Posts a ZoomResetRunnable after delay milliseconds, only when the image is zoomed at the
     * time of the call.
     */
    public void scheduleAutoZoom(int delay) {
        if (!isZoomEnabled() || !isZoomed()) {
            return;
        }
        postDelayed(new ZoomResetRunnable(this), delay);
    }

    public float getImageRotation() {
        return imageRotation;
    }

    /**
     * Translation part of displayMatrix, in view pixels.
     */
    public PointF getTranslate() {
        float[] values = new float[9];
        displayMatrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    public RectF getImagePadding() {
        return imagePadding;
    }

    /**
     * Reports overlapping rendering only when a background with a current drawable is set.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return getBackground() != null && getBackground().getCurrent() != null;
    }

    /**
     * Cancels and detaches the last animator passed to startAnimator, and only while it is still
     * running.
     */
    public void releaseAnimator() {
        if (currentAnimator != null &&
                currentAnimator.isRunning()) {
            currentAnimator.cancel();
            currentAnimator.removeAllUpdateListeners();
            currentAnimator = null;
        }
    }
    //endregion

    //region Layout/Drawing events

    @Override
    protected void onAttachedToWindow() {
        // Keeps the drawable's visible flag in step with the view on attach; detaching hides it.
        super.onAttachedToWindow();
        if (imageDrawable != null) {
            imageDrawable.setVisible(getVisibility() == VISIBLE, false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (imageDrawable != null) {
            imageDrawable.setVisible(false, false);
        }
    }

    /**
     * Draws the image through displayMatrix and then imageMatrix, then the stickers over it, then
     * the focus border of a hidden focused sticker, and finally the background selector. Stickers
     * are drawn only when an image is present.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw current image
        if (imageDrawable != null) {
            canvas.save();

            canvas.concat(displayMatrix);
            canvas.concat(imageMatrix);
            // Alpha follows the fade animator while it runs; otherwise the image is fully opaque.
            imageDrawable.setAlpha(alphaAnimator.isRunning() ? ((Integer) alphaAnimator.getAnimatedValue()).intValue() : 255);
            imageDrawable.draw(canvas);
            canvas.restore();

            if (!stickers.isEmpty()) {
                int clipSave = canvas.save();
                // Clips stickers to the displayed image rectangle in view pixels.
                if (clipToImage) {
                    canvas.clipRect(visibleRect);
                }

                int totalStickers = stickers.size();
                // Splits a bitmap area budget among the stickers: the shorter canvas side divided
                // by the square root of the count, then squared. Example: a 1080 x 1920 canvas
                // with 4 stickers gives 540 * 540 = 291600.
                int maxBitmapSize = Math.min(canvas.getHeight(), canvas.getWidth());
                int maxSide = (int) (maxBitmapSize / Math.pow(totalStickers, 0.5));
                int maxArea = maxSide * maxSide;
                // Descending order paints the first element of the set last, so it ends up on top.
                Iterator<StickerItem> iterator = stickers.descendingIterator();
                while (iterator.hasNext()) {
                    StickerItem sticker = iterator.next();
                    sticker.setMaxArea(maxArea);
                    // Each sticker is told focus is active whenever a touch is in progress, that
                    // is, when focusPoint is not the (-1, -1) sentinel.
                    sticker.setFocusActive(!focusPoint.equals(-1, -1));
                    sticker.setCornerMode(isActiveCornerEnabled());

                    int stickerSave = 0;
                    // A sticker's own transform, if any, is applied to that sticker alone and
                    // undone right after it is drawn.
                    if (sticker.getTransformMatrix() != null) {
                        stickerSave = canvas.save();
                        canvas.concat(sticker.getTransformMatrix());
                    }

                    sticker.drawSticker(canvas, displayMatrix, invertedMatrix);

                    if (sticker.getTransformMatrix() != null) {
                        canvas.restoreToCount(stickerSave);
                    }
                }

                // The border is drawn after the clip is undone, so it can extend past the image.
                canvas.restoreToCount(clipSave);

                StickerItem focusedSticker = getFocusedSticker();
                if (focusedSticker != null) {
                    if (focusedSticker.hasFocusBorder() && focusedSticker.isHidden()) {
                        focusedSticker.drawFocusBorder(canvas, displayMatrix, invertedMatrix);
                    }
                }
            }
        }

        // The selector covers the displayed image rectangle, trimmed on each side by the larger of
        // its own padding and the view's padding.
        if (backgroundSelector != null && backgroundSelector.isVisible() && imageDrawable != null) {
            imageDrawable.copyBounds(drawableBounds);
            tmpRect.set(drawableBounds);
            imageMatrix.mapRect(tmpRect);
            displayMatrix.mapRect(tmpRect);
            tmpRect.intersect(Math.max(backgroundSelectorPadding.left, getPaddingLeft()),
                              Math.max(backgroundSelectorPadding.top, getPaddingTop()),
                              getWidth() - Math.max(backgroundSelectorPadding.right, getPaddingRight()),
                              getHeight() - Math.max(backgroundSelectorPadding.bottom, getPaddingBottom()));
            tmpRect.round(drawableBounds);

            backgroundSelector.setBounds(drawableBounds);
            backgroundSelector.draw(canvas);
        }
    }

    /**
     * Sizes the view to the image plus padding and, when a side is not EXACTLY, adjusts that side
     * to keep the image's aspect ratio within its spec. Example without padding: a 400 x 200 image
     * with width AT_MOST 1000 and height EXACTLY 300 comes out 600 x 300.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w;
        int h;
        boolean widthDynamic;
        boolean heightDynamic;

        if (imageDrawable == null) {
            // No image, so just pass the padding back
            w = 0;
            h = 0;
            widthDynamic = heightDynamic = false;
        } else {
            w = Math.max(imageWidth, 1);
            h = Math.max(imageHeight, 1);
            widthDynamic = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY;
            heightDynamic = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
        }

        final int pleft = getPaddingLeft();
        final int pright = getPaddingRight();
        final int ptop = getPaddingTop();
        final int pbottom = getPaddingBottom();

        int widthSize;
        int heightSize;

        if (!widthDynamic && !heightDynamic) {
            // We don't have to dynamically resize, so just use the given spec,
            // limited by our suggested min size.
            int dwidth = Math.max(w + pleft + pright, getSuggestedMinimumWidth());
            int dheight = Math.max(h + ptop + pbottom, getSuggestedMinimumHeight());

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                widthSize = resolveSize(dwidth, widthMeasureSpec);
                heightSize = resolveSize(dheight, heightMeasureSpec);
            } else {
                widthSize = resolveSizeAndState(dwidth, widthMeasureSpec, 0);
                heightSize = resolveSizeAndState(dheight, heightMeasureSpec, 0);
            }
        } else {
            int measuredWidth = measureDimension(w + pleft + pright, widthMeasureSpec);
            heightSize = measureDimension(h + ptop + pbottom, heightMeasureSpec);

            // image aspect ratio
            float w2h = (float) w / h;

            // Corrects only when the content box's ratio differs from the image's; in this branch
            // w and h are at least 1, so w2h is positive.
            if (w2h != 0 && Math.abs((float) (measuredWidth - pleft - pright)
                    / (heightSize - ptop - pbottom) - w2h) > 0.0000001) {
                boolean done = false;
                if (widthDynamic) {
                    // Width derived from the height and the ratio; in the example 300 * 2 = 600,
                    // re-measured against AT_MOST 1000 to 600, which fits.
                    widthSize = ((int) ((heightSize - ptop - pbottom) * w2h)) + pleft + pright;
                    if (!heightDynamic && !legacySdk) {
                        measuredWidth = measureDimension(widthSize, widthMeasureSpec);
                    }
                    if (widthSize <= measuredWidth) {
                        // Everything fits.
                        done = true;
                    } else {
                        widthSize = measuredWidth;
                    }
                } else {
                    widthSize = measuredWidth;
                }

                // When the width could not grow enough, the height is derived from the width
                // instead and kept only if it fits the measured height.
                if (!done && heightDynamic) {
                    int newHeight = ((int) ((widthSize - pleft - pright) / w2h)) + ptop + pbottom;
                    if (!widthDynamic && !legacySdk) {
                        heightSize = measureDimension(newHeight, heightMeasureSpec);
                    }
                    if (newHeight <= heightSize) {
                        heightSize = newHeight;
                    }
                }
            } else {
                widthSize = measuredWidth;
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * The first size change marks the view as laid out, and each change rebuilds the matrices for
     * the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        laidOut = true;
        updateImageLayout();
    }
    //endregion

    //region Save and restore
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Reads the Bundle written by onSaveInstanceState, and any other state goes straight to
        // the superclass. The image URI is reapplied, and stickers are replaced only when a list
        // was saved, so state saved with no stickers leaves the current ones in place.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            final Parcelable parent = bundle.getParcelable("parent");
            super.onRestoreInstanceState(parent);

            setImageUri(bundle.getParcelable("image_uri"));
            final ArrayList<Bundle> bundles = bundle.getParcelableArrayList("stickers");
            if(bundles != null) {
                removeAllStickers();
                addStickers(bundles);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Saves the superclass state, the image URI and one bundle per sticker in descending set
     * order. A focused sticker caught mid-transform is first set back to Focused, so the saved
     * state is a resting one.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        final Parcelable parent = super.onSaveInstanceState();
        bundle.putParcelable("parent", parent);
        bundle.putParcelable("image_uri", imageUri);
        final int size = stickers.size();
        if (size > 0) {
            if(focusedSticker != null && StickerState.Transformed.equals(focusedSticker.getStickerState())) {
                focusedSticker.changeState(StickerState.Focused);
            }
            final ArrayList<Bundle> stickerList = new ArrayList<Bundle>(size);
            Iterator<StickerItem> iterator = stickers.descendingIterator();
            while (iterator.hasNext()) {
                StickerItem sticker = iterator.next();
                stickerList.add(sticker.toBundle());
            }
            bundle.putParcelableArrayList("stickers", stickerList);
        }
        return bundle;
    }
    //endregion

    //region Touch events

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Feeds each event to the detectors, then tracks a focus point and a last touch to turn
        // moves into unit-space deltas for the focused sticker or for the image pan; on release it
        // selects, deselects or snaps stickers. Events are refused when there is no image, the
        // view is disabled, or neither zoom nor touchable stickers are available; otherwise every
        // event is consumed.
        if (imageDrawable == null) {
            return false;
        }

        final boolean stickersTouchable = stickersEnabled && !stickers.isEmpty();
        if (!isEnabled() || !zoomEnabled && !stickersTouchable) {
            return false;
        }

        // On a new press with active corners enabled, checks whether the focused sticker's handle
        // was hit; if so, the drag detector pivots on the sticker's centre so one finger can scale
        // and rotate it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && focusedSticker != null) {
            if (isActiveCornerEnabled()) {
                stickerTouched = focusedSticker.isOnHandle(event.getX(), event.getY(), displayMatrix);
                if (stickerTouched) {
                    PointF center = focusedSticker.getCenter(displayMatrix);
                    dragDetector.setPivot(center);
                }
            }
        }

        tapDetector.onTouchEvent(event);
        dragDetector.onTouchEvent(event);

        // During a pinch with no focused sticker, the gesture counts as scrolling, which later
        // blocks sticker selection on release; the second GestureDetector sees events only while
        // no pinch is running.
        if (pinchDetector.isInProgress()) {
            scrolling |= focusedSticker == null;
        } else {
            doubleTapDetector.onTouchEvent(event);
        }

        final int totalTouches = event.getPointerCount();
        // Once a second pointer appears, singleTouch stays false until resetGestureState, and any
        // handle grab is dropped with it.
        singleTouch &= totalTouches == 1;
        stickerTouched &= isActiveCornerEnabled() & singleTouch;

        // Drop the pivot unless a sticker handle is being dragged
        if (!stickerTouched && dragDetector.isGesturing()) {
            dragDetector.setPivot(null);
        }

        pinchDetector.onTouchEvent(event);

        PointF delta, focus, touch;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                cancelFling();
                // A new press starts fresh: focusPoint and lastTouch both move to the finger, and
                // any fling stops.
                setFocusPoint(event.getX(), event.getY());

                if (stickerTouched && dragDetector.isGesturing()) {
                    focus = dragDetector.getSmoothedFocus(event);
                    updateGesture(focus.x, focus.y, event.getX(0), event.getY(0));
                }

                scrolling = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Re-basing lastTouch on the two-finger midpoint keeps the next move from jumping
                // by half the distance between the fingers.
                if (totalTouches <= 2) {
                    updateGesture(event.getX(0), event.getY(0),
                                  event.getX(1), event.getY(1));
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count still includes the finger going up. With three, the two
                // remaining indices are picked: lifting index 0 keeps 1 and 2, index 1 keeps 0 and
                // 2, and index 2 keeps 0 and 1. With two, focus moves to the finger that remains.
                switch (totalTouches) {
                    case 3:
                        final int actionIndex = event.getActionIndex();
                        final int index1 = actionIndex == 0 ? 1 : 0;
                        final int index2 = actionIndex == 2 ? 1 : 2;
                        rememberMidpoint(event.getX(index1), event.getY(index1),
                                         event.getX(index2), event.getY(index2));
                        break;
                    case 2:
                        if (event.getActionIndex() == 0) {
                            setFocusPoint(event.getX(1), event.getY(1));
                        } else {
                            setFocusPoint(event.getX(0), event.getY(0));
                        }
                        break;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // Moves are ignored before any press and after a cancel, while lastTouch holds the
                // (-1, -1) sentinel.
                if (hasTouchPoint()) {
                    if (totalTouches == 1) {
                        // While one finger drags a handle, the tracked point is the midpoint of
                        // the detector's focus and the finger.
                        if (stickerTouched && dragDetector.isGesturing()) {
                            touch = midpoint(dragDetector.getFocusPoint().x,
                                             dragDetector.getFocusPoint().y,
                                             event.getX(0), event.getY(0));
                        } else {
                            touch = new PointF(event.getX(), event.getY());
                        }
                    } else {
                        touch = midpoint(event.getX(0), event.getY(0),
                                         event.getX(1), event.getY(1));
                    }

                    delta = computeDelta(touch.x, touch.y);

                    if (focusedSticker != null) {
                        // A sticker already Transformed follows every move. Otherwise it starts
                        // moving only after the finger passes touchSlop, and the non-short-circuit
                        // | both moves it and sets it to Transformed.
                        if (StickerState.Transformed.equals(focusedSticker.getStickerState())) {
                            if (focusedSticker.moveCenterBy(delta.x, delta.y, event)) {
                                invalidate();
                            }
                        } else if (distanceFromFocus(touch.x, touch.y) > touchSlop &&
                                focusedSticker.moveCenterBy(delta.x, delta.y, event) |
                                        focusedSticker.changeState(StickerState.Transformed)) {
                            invalidate();
                        }
                    } else if (scrolling) {
                        if (onScroll(delta.x, delta.y)) {
                            invalidate();
                        }
                    } else if (distanceFromFocus(touch.x, touch.y) > touchSlop) {
                        scrolling = true;
                        if (onScroll(delta.x, delta.y)) {
                            invalidate();
                        }
                        singleTouch = false;
                    }

                    // lastTouch advances on every move, so each delta is incremental.
                    setLastTouch(touch.x, touch.y);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (stickersEnabled && hasTouchPoint()) {
                    // Ending a sticker drag returns the sticker to Focused and starts its snap
                    // animation when it provides one.
                    if (focusedSticker != null && StickerState.Transformed.equals(focusedSticker.getStickerState())) {
                        if (focusedSticker.changeState(StickerState.Focused)) {
                            invalidate();
                        }

                        ValueAnimator snapAnimator = focusedSticker.getSnapAnimator();
                        if (snapAnimator != null) {
                            startAnimator(snapAnimator);
                        }
                    } else {
                        // Otherwise the release is treated as a tap: a hidden sticker under the
                        // finger is reported as deselected, and a visible one is selected unless
                        // the gesture panned.
                        final StickerItem sticker = findStickerAt(event.getX(), event.getY());

                        if (sticker != null) {
                            if (sticker.isHidden()) {
                                if (stickerStateListener != null) {
                                    stickerStateListener.onStickerDeselected(sticker);
                                }
                            } else {
                                if (!scrolling) {
                                    selectSticker(sticker);
                                    invalidate();
                                }
                            }
                        } else {
                            // A single-finger tap on empty space inside the image (unit
                            // coordinates 0 to 1) cancels the listener's gesture; in every
                            // empty-space case the focus is dropped.
                            PointF restoreAreaTouch = mapToImage(event.getX(), event.getY());
                            if (stickerStateListener != null && singleTouch &&
                                    restoreAreaTouch.x >= 0 && restoreAreaTouch.y >= 0 &&
                                    restoreAreaTouch.x <= 1 && restoreAreaTouch.y <= 1) {
                                stickerStateListener.cancelGesture();
                            }

                            if (deselectFocusedSticker(false)) {
                                invalidate();
                            }
                        }
                    }
                }

                // Tracking resets after every release, even when stickers are disabled.
                resetGestureState();

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                resetGestureState();
                // A hidden focused sticker that the cancelled gesture left in another state is set
                // back to Focused.
                if (focusedSticker != null && focusedSticker.isHidden() && !StickerState.Focused.equals(focusedSticker.getStickerState())) {
                    if (focusedSticker.changeState(StickerState.Focused)) {
                        invalidate();
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Walks stickers from the top-most down and returns the first editable one containing the
     * point that is not the focused sticker. A hit on the focused sticker is remembered while the
     * search goes on, so another sticker overlapping it wins. Returns null when nothing is hit.
     */
    public StickerItem findStickerAt(float touchX, float touchY) {
        StickerItem foundSticker = null;
        if (!stickers.isEmpty()) {
            for (StickerItem sticker : stickers) {
                if (sticker.isEditable() && sticker.containsPoint(touchX, touchY, displayMatrix)) {
                    foundSticker = sticker;
                    if (sticker != focusedSticker) {
                        break;
                    }
                }
            }
        }
        return foundSticker;
    }

    //endregion

    //region Custom Getter and Setter

    public void setOnStickerStateChangeListener(StickerTouchHandler listener) {
        stickerStateListener = listener;
    }

    /**
     * Starts the pending image load when no drawable is set yet, and hands the loader to every
     * existing image sticker.
     */
    public void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
        // Do we have an image drawable yet?
        if (imageDrawable == null) {
            loadImage();
        }

        final Iterator<StickerItem> iterator = getStickers().descendingIterator();
        while (iterator.hasNext()) {
            StickerItem sticker = iterator.next();

            if (sticker instanceof ImageSticker) {
                sticker.setImageLoader(imageLoader);
            }
        }
    }

    public void setActiveCornerEnable(boolean enabled) {
        activeCornerEnabled = enabled;
    }

    /**
     * Returns true only when disabling also released a focused sticker whose state change needs a
     * redraw; enabling, or passing the current value, returns false.
     */
    public boolean setStickersEnabled(boolean enabled) {
        if (stickersEnabled != enabled) {
            stickersEnabled = enabled;
            resetGestureState();

            if (!enabled) {
                return clearFocusedSticker();
            }
        }
        return false;
    }

    /**
     * Touch tracking is reset, and on disable the focus is dropped, before the superclass changes
     * the flag.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled != isEnabled()) {
            resetGestureState();

            if (!enabled) {
                clearFocusedSticker();
            }
        }
        super.setEnabled(enabled);
    }

    /**
     * Calls the new listener at once with the current imagePadding, so it need not wait for the
     * next layout.
     */
    public void setOnImagePaddingChangeListener(BoundsListener listener) {
        paddingChangeListener = listener;
        if (imagePadding != null && paddingChangeListener != null) {
            paddingChangeListener.onBoundsChanged(imagePadding);
        }
    }

    /**
     * Only toggles visibility; onDraw skips the selector while it is invisible.
     */
    public void setBgSelectorVisible(boolean visible) {
        if (backgroundSelector != null) {
            backgroundSelector.setVisible(visible, false);
        }
    }

    public void setBgSelector(Drawable drawable) {
        backgroundSelector = drawable;
    }

    /**
     * The values are copied, so later changes to the caller's Rect have no effect.
     */
    public void setBgSelectorPadding(Rect padding) {
        backgroundSelectorPadding.set(padding);
    }

    /**
     * Sets whether or not to enable support for zooming in the view.
     * If the currently set image is zoomed, it will be immediately reset.
     *
     * @param use True to enable, false to disable.
     */
    public void setSupportZoom(boolean use) {
        // When zoom is off, displayMatrix is fitMatrix alone, so pans and pinches no longer change
        // what is drawn.
        if (zoomEnabled != use) {
            zoomEnabled = use;
            zoomMatrix.reset();
            refreshMatrix();
        }
    }

    public void setClipImageBounds(boolean clipToImage) {
        this.clipToImage = clipToImage;
    }

    /**
     * A new URI clears the current drawable before loading, so the fade-in restarts when the new
     * drawable is set; passing the same URI again does nothing.
     */
    public void setImageUri(Uri uri) {
        if (uri == null) {
            // Clear the drawable only if a uri was set
            if (this.imageUri != null) {
                this.imageUri = null;
                setImageDrawable(null);
            }
        } else if (!uri.equals(this.imageUri)) {
            this.imageUri = uri;
            setImageDrawable(null);
            loadImage();
        }
    }

    /**
     * Sets a drawable as the content of this view.
     *
     * @param drawable
     *            The drawable to set
     */
    public void setImageDrawable(Drawable drawable) {
        // The fade restarts only when a drawable replaces none. The image size comes from the
        // drawable's bounds when they are non-empty, and from its intrinsic size otherwise. The
        // layout is rebuilt and a re-measure requested because onMeasure depends on that size.
        if (imageDrawable != drawable) {
            if (imageDrawable == null) {
                alphaAnimator.start();
            }
            imageDrawable = drawable;

            if (drawable == null) {
                imageWidth = -1;
                imageHeight = -1;
            } else {
                if (!drawable.getBounds().isEmpty() && drawable.getBounds().width() > 0 && drawable.getBounds().height() > 0) {
                    imageWidth = drawable.getBounds().width();
                    imageHeight = drawable.getBounds().height();
                } else {
                    imageWidth = drawable.getIntrinsicWidth();
                    imageHeight = drawable.getIntrinsicHeight();
                }
            }
            updateImageLayout();
            requestLayout();
            invalidate();
        }
    }

    /**
     * The angle is stored, and the layout rebuilt, only when it actually changes.
     */
    public void setImageRotationDegree(float angle) {
        if (imageRotation != angle) {
            imageRotation = angle;
            updateImageLayout();
        }
    }

    /**
     * Rejects values below 1, lowers minScale if it would exceed the new maximum, and re-clamps
     * the current zoom. Example: with minScale 3, setting maxScale to 2 leaves both at 2.
     */
    public void setMaxScale(float maxScale) {
        if (this.maxScale != maxScale) {
            if (maxScale < 1f) {
                throw new IllegalArgumentException("Scale must not be less than SCALE_MIN");
            }
            this.maxScale = maxScale;
            if (minScale > this.maxScale) {
                minScale = this.maxScale;
            }
            refreshMatrix();
        }
    }

    /**
     * Mirror of setMaxScale that raises maxScale when needed; for example, minScale 5 with
     * maxScale 4 makes both 5.
     */
    public void setMinScale(float minScale) {
        if (this.minScale != minScale) {
            if (minScale < 1f) {
                throw new IllegalArgumentException("Min scale must not be less than SCALE_MIN");
            }
            this.minScale = minScale;
            if (this.minScale > maxScale) {
                this.maxScale = this.minScale;
            }
            refreshMatrix();
        }
    }

    /**
     * Keeps the drawable's visible flag matching the view, as attach and detach do.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (imageDrawable != null) {
            imageDrawable.setVisible(visibility == VISIBLE, false);
        }
    }
    //endregion
}
