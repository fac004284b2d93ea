/*
 * Sticker canvas for one TwoImage, extending StickersImageView with an editor mode that decides
 * how gestures act, a crop-capable background drawable and a parallax offset for the sticker
 * layers. setTwoImage loads the stickers from the TwoImage bundles and the background from its
 * path or URI, then applies the mode. saveToTwoImage writes the stickers, crop rect and rotation
 * back. setMode dims non-focused content in frame switch mode and refreshes the focused sticker
 * through updateStickerState, which selectSticker and onRestoreInstanceState also call. Head
 * tracking and swipe offsets are stored and then applied as per-layer translations in onDraw.
 */
package com.norvenia.photwo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.norvenia.photwo.controls.CropDrawable;
import com.norvenia.photwo.model.EditorMode;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.sensor.TiltState;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.stickers.controls.BoundedSticker;
import com.norvenia.stickers.controls.CropOverScrollListener;
import com.norvenia.stickers.controls.ImageSticker;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.controls.StickersImageView;
import com.norvenia.stickers.controls.TextSticker;
import com.norvenia.stickers.frames.Frame;
import com.norvenia.stickers.gesture.ImageLoader;
import com.norvenia.stickers.models.StickerState;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public class TwoImageStickersView extends StickersImageView {

    private TwoImage twoImage;
    /**
     * A null value means no editor mode. This field is package-visible so
     * TwoImageFrameScrollListener can check for frame switch mode; setMode stores what copy()
     * returns, not the caller's object.
     */
    EditorMode mode = null;
    /**
     * When true, the active corner stays off in every mode. It is combined with the mode flags in
     * setMode and setForceDisableActiveCorner.
     */
    private boolean forceDisableActiveCorner = false;
    private FrameScrollListener frameScrollListener = new TwoImageFrameScrollListener(this);
    /**
     * Set only by skipStateRestore and never cleared here, so every later restore of this view
     * drops its saved state.
     */
    private boolean skipRestore = false;
    private CropOverScrollListener cropOverScrollListener = null;

    private TiltState headTrackingData;
    /**
     * Records that the matrices hold a parallax offset, so onDraw runs one more pass to reset them
     * after the swipe returns to zero.
     */
    private boolean stickersTranslated = false;
    private PointF headPoint = new PointF();
    /**
     * Float.MIN_VALUE, the smallest positive float, marks that no head position has arrived yet.
     * Nothing here resets the offsets to it afterwards.
     */
    private float headOffsetX = Float.MIN_VALUE, headOffsetY = Float.MIN_VALUE;
    /**
     * Averages the last 3 scaled head points, which smooths jitter from the tracking data.
     */
    private PointSmoother headSmoother = new PointSmoother(this, 3);
    /**
     * Package-visible swipe offset, scaled in onDraw by getSwipeFactor.
     */
    float swipeOffset;

    public TwoImageStickersView(Context context) {
        super(context);
    }

    public TwoImageStickersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoImageStickersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds each sticker's transform from the current head and swipe offsets before the base
     * class draws. The matrices are left untouched while there is no offset and nothing was
     * translated before.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (stickersTranslated ||
                swipeOffset != 0 ||
                headOffsetX != Float.MIN_VALUE && headOffsetY != Float.MIN_VALUE) {

            // each following sticker layer is shifted by a growing factor (parallax)
            float layerFactor = 1;
            // Factors run from 1 up to 4 across the layers. With 2 stickers factorStep = 2, so the
            // layers shift by 1x and then 2x.
            float factorStep = (float) Math.pow(4, 1f / getStickers().size());

            // With no stickers the factor step is infinite, but this loop body never runs.
            Iterator<StickerItem> iterator = getStickers().descendingIterator();
            while (iterator.hasNext()) {
                StickerItem sticker = iterator.next();
                if (sticker == null) continue;

                Matrix matrix = sticker.getTransformMatrix();
                // Cleared on every draw, so the offsets are applied fresh and never pile up across
                // frames.
                matrix.reset();

                if (swipeOffset != 0 || headOffsetX != Float.MIN_VALUE && headOffsetY != Float.MIN_VALUE) {
                    // Example: with headOffsetX 10, swipeOffset 0.5, a view width of 1000 (swipe
                    // factor 1100) and layerFactor 2, x = -10*2 - 0.5*1100*2 = -1120.
                    matrix.postTranslate(
                            -headOffsetX * layerFactor - swipeOffset * getSwipeFactor() * layerFactor,
                            -headOffsetY * layerFactor);
                    stickersTranslated = true;
                } else {
                    stickersTranslated = false;
                }
                layerFactor *= factorStep;
            }
        }

        super.onDraw(canvas);
    }

    @Override
    protected boolean onScroll(float distanceX, float distanceY) {
        // With no mode, NONE, or BACKGROUND without crop mode, the base sticker gestures apply. With
        // crop mode and a CropDrawable, the crop is panned. In every other mode the scroll is
        // swallowed.
        if (mode == null
                || mode.getMode() == EditorMode.Mode.NONE
                || mode.getMode() == EditorMode.Mode.BACKGROUND && !mode.isCropMode()) {
            return super.onScroll(distanceX, distanceY);
        } else if (mode.isCropMode() && getImageDrawable() instanceof CropDrawable) {
            ((CropDrawable) getImageDrawable()).panBy(distanceX, distanceY);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean onScale(float scaleFactor, float focusX, float focusY) {
        // Same routing as onScroll; in crop mode the pinch zooms the crop around the focus point.
        if (mode == null
                || mode.getMode() == EditorMode.Mode.NONE
                || mode.getMode() == EditorMode.Mode.BACKGROUND && !mode.isCropMode()) {
            return super.onScale(scaleFactor, focusX, focusY);
        } else if (mode.isCropMode() && getImageDrawable() instanceof CropDrawable) {
            ((CropDrawable) getImageDrawable()).zoomAt(scaleFactor, focusX, focusY);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean onRotate(float angle) {
        // Rotation acts only on the crop in crop mode; otherwise it is reported as unhandled, and
        // the base class rotation is never reached from here.
        if (mode != null && mode.isCropMode() && getImageDrawable() instanceof CropDrawable) {
            ((CropDrawable) getImageDrawable()).rotateBy(angle);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean canScroll(int dy) {
        // Any editor mode, even NONE, blocks scrolling by the enclosing container.
        if (mode != null) {
            return false;
        } else {
            return super.canScroll(dy);
        }
    }

    @Override
    public boolean selectSticker(StickerItem sticker) {
        // Captured before super changes the focus, so the old focused sticker can be refreshed
        // afterwards.
        ImageSticker prevImageSticker = getFocusedImageSticker();
        boolean selected = super.selectSticker(sticker);
        // On a focus change, both stickers are refreshed: the old one loses mirroring and crop,
        // and the new one gains them as the mode allows. updateStickerState ignores null.
        if (prevImageSticker != sticker) {
            updateStickerState(prevImageSticker);
            updateStickerState(getFocusedImageSticker());
        }
        return selected;
    }

    /**
     * Stores the stickers through saveStickers, plus the crop rect and background rotation when
     * the background is a CropDrawable; setTwoImage reads these fields back.
     */
    public void saveToTwoImage() {
        saveStickers(getStickers(), twoImage);
        if (getImageDrawable() instanceof CropDrawable) {
            twoImage.setCropRect(((CropDrawable) getImageDrawable()).getCropRect());
            twoImage.setBackgroundRotation(((CropDrawable) getImageDrawable()).getRotation());
        }
    }

    /**
     * Moves a sticker down in steps of 0.1 while a TextSticker has exactly the same center.
     * Rectangles are fractions of the view size, as getPointForTutorial shows. The scan restarts
     * after each step and stops after 20 steps. For example, text stickers centered at y 0.5 and
     * 0.6 push a new one at 0.5 to 0.7.
     */
    public void avoidStickerOverlap(StickerItem sticker) {
        if (sticker != null && getStickers().size() != 0) {
            RectF stickerRect = sticker.getRectangle();
            int shifts = 0;
            int maxShifts = 20;
            Iterator<StickerItem> iterator = getStickers().descendingIterator();
            while (iterator.hasNext() && shifts < maxShifts) {
                StickerItem stickerInSet = iterator.next();
                if (stickerInSet instanceof TextSticker &&
                        stickerInSet.getRectangle().centerX() == stickerRect.centerX() &&
                        stickerInSet.getRectangle().centerY() == stickerRect.centerY()) {
                    stickerRect.offset(0, 0.1f);
                    iterator = getStickers().descendingIterator();
                    shifts++;
                }
            }
            // The moved rectangle is applied only when at least one step happened.
            if (shifts > 0) {
                sticker.setRectangle(stickerRect);
            }
        }
    }

    /**
     * Null unless the focused sticker is a BoundedSticker image sticker.
     */
    public Frame getFrame() {
        ImageSticker sticker = getFocusedImageSticker();
        return sticker instanceof BoundedSticker ? sticker.getFrame() : null;
    }

    public FrameScrollListener getFrameScrollListener() {
        return frameScrollListener;
    }

    public ImageSticker getImageSticker() {
        return getFocusedImageSticker();
    }

    public TwoImage getTwoImage() {
        return twoImage;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // After skipStateRestore(), saved state is dropped, so the freshly loaded content is not
        // overwritten.
        if (skipRestore) {
            state = null;
        }
        super.onRestoreInstanceState(state);
        // Refreshes the restored focused sticker only when it is an image sticker, so its
        // mirroring and crop match the current mode.
        if (state != null && getFocusedSticker() instanceof ImageSticker) {
            updateStickerState(getFocusedImageSticker());
        }
        // Re-applies the current mode so restored stickers get the dimming filter and the
        // active-corner setting.
        setMode(mode);
    }

    /**
     * Uses the same rule as setMode, but only when a mode is set. With a null mode, the flag is
     * stored and takes effect at the next setMode.
     */
    public void setForceDisableActiveCorner(boolean forceDisable) {
        forceDisableActiveCorner = forceDisable;
        if (mode != null) {
            setActiveCornerEnable(
                    !forceDisableActiveCorner &&
                            !mode.isPerspectiveMode() && !mode.isCropMode() && !mode.isFrameSwitchMode());
        }
    }

    /**
     * Ignored unless the focused sticker is a BoundedSticker.
     */
    public void setFrame(Frame frame) {
        ImageSticker sticker = getFocusedImageSticker();
        if (sticker instanceof BoundedSticker) {
            sticker.setFrame(getContext(), frame);
        }
    }

    /**
     * Turns a tilt sample into smoothed head offsets for the parallax in onDraw. A null or
     * inactive sample leaves the offsets unchanged.
     */
    public void setHeadTrackingData(TiltState tiltData) {
        headTrackingData = tiltData;
        synchronized (this) {
            if (headTrackingData != null && headTrackingData.active) {

                // Distance of the head from the origin, computed from its offsets and depth.
                float radius = (float) Math.sqrt(
                        headTrackingData.offsetX * headTrackingData.offsetX +
                                headTrackingData.offsetY * headTrackingData.offsetY +
                                headTrackingData.depth * headTrackingData.depth);
                radius = clamp(50, 700, radius);

                // map distance [50..700] to factor [2..1]
                float scale = 0.045f * (float) Math.pow(2, (700 - radius) / 650f);
                computeScaledPoint(headPoint, headTrackingData.offsetX, headTrackingData.offsetY, headTrackingData.depth);
                headSmoother.addPoint(headPoint.x * scale, headPoint.y * scale);
                PointF average = headSmoother.getAverage();
                headOffsetX = average.x;
                headOffsetY = average.y;
                // postInvalidate is used because it can be called from any thread.
                postInvalidate();
            }
        }
    }

    public void setMode(EditorMode editorMode) {
        // Saturation 0.3 replaces this whole matrix, so only the desaturation has an effect. With
        // frame switch mode the image and all non-focused stickers are dimmed.
        ColorMatrix matrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, 1,
                0, 1, 0, 0, 1,
                0, 0, 1, 0, 1,
                0, 0, 0, 1, 0});
        matrix.setSaturation(0.3f);
        ColorMatrixColorFilter filter = editorMode != null && editorMode.isFrameSwitchMode() ?
                new ColorMatrixColorFilter(matrix)
                : null;
        if (getImageDrawable() != null) {
            getImageDrawable().setColorFilter(filter);
        }
        // The focused image sticker keeps its colors. With a null filter, every other sticker's
        // filter is cleared.
        Iterator<StickerItem> iterator = getStickers().descendingIterator();
        while (iterator.hasNext()) {
            StickerItem sticker = iterator.next();
            if (sticker != null && sticker != getFocusedImageSticker()) {
                sticker.setColorFilter(filter);
            }
        }

        // Clearing the mode leaves each sticker's mirroring and crop and the active corner as they
        // were last set.
        if (editorMode == null) {
            mode = null;
        } else {
            mode = editorMode.copy();
            // Refreshes the focused sticker's mirroring and crop for the new mode.
            updateStickerState(getFocusedImageSticker());
            if (getImageDrawable() instanceof CropDrawable) {
                ((CropDrawable) getImageDrawable()).setShowGrid(
                        mode.getMode() == EditorMode.Mode.BACKGROUND && mode.isCropMode());
            }
            // The active corner is off whenever forced off or crop, perspective or frame switch mode is on.
            setActiveCornerEnable(!(forceDisableActiveCorner || mode.isPerspectiveMode() || mode.isCropMode() || mode.isFrameSwitchMode()));
            invalidate();
        }
    }

    /**
     * Only the focused sticker gets the listener now; other stickers get it when
     * updateStickerState next runs for them.
     */
    public void setOnCropOverScroll(CropOverScrollListener listener) {
        cropOverScrollListener = listener;
        updateStickerState(getFocusedImageSticker());
    }

    /**
     * Binds the view to a TwoImage. With saved state, only the image loader is set, and the
     * stickers and image come from instance restoration. Otherwise the content is rebuilt from the
     * TwoImage and the mode argument.
     */
    public void setTwoImage(TwoImage twoImage,
                            ImageLoader imageLoader,
                            Bundle savedInstanceState,
                            EditorMode mode) {
        this.twoImage = twoImage;

        if (savedInstanceState != null) {
            setImageLoader(imageLoader);
        } else {
            removeAllStickers();
            setImageLoader(imageLoader);
            removeAllStickers();

            if (twoImage.hasBundles()) {
                StickerItem stickerItem = null;
                boolean anyFocused = false;
                // After the loop, stickerItem holds the sticker from the last bundle.
                for (Bundle bundle : twoImage.getBundles()) {
                    stickerItem = StickerItem.fromBundle(getContext(), bundle, imageLoader);
                    anyFocused |= (stickerItem.getStickerState() == StickerState.Focused);
                    addSticker(stickerItem);
                }
                // If some bundle was focused but the last one was not, the last sticker is
                // selected.
                if (anyFocused && stickerItem != null && stickerItem.getStickerState() != StickerState.Focused) {
                    selectSticker(stickerItem);
                }
            }
            // The file path, when present, takes precedence over the URI.
            if (!twoImage.hasPath()) {
                setImageUri(twoImage.getUri());
            } else {
                setImageUri(Uri.fromFile(new File(twoImage.getPath())));
            }

            if (getImageDrawable() instanceof CropDrawable) {
                ((CropDrawable) getImageDrawable()).setCropRect(twoImage.getCropRect());
                ((CropDrawable) getImageDrawable()).setRotation(twoImage.getBackgroundRotation());
            }
            // Mode is applied after the stickers and the image are set, so it can filter them.
            setMode(mode);

            invalidate();
        }
    }

    /**
     * Must be called before onRestoreInstanceState for the drop to take effect.
     */
    public void skipStateRestore() {
        skipRestore = true;
    }

    /**
     * Schedules the automatic zoom after the delay.
     */
    public void highlightFrame(int delay) {
        scheduleAutoZoom(delay);
    }

    /**
     * onDraw scales the offset by 1.1 times the view width, so an offset of 1 moves the first
     * layer by 110% of the width.
     */
    public void setSwipeOffset(float swipeOffset, int swipeFactor) {
        this.swipeOffset = swipeOffset;
        invalidate();
    }

    /**
     * Projects the head offset by depth into half-view pixels. Y is negated because screen y
     * points down. A depth of zero gives infinities.
     */
    private PointF computeScaledPoint(PointF point, float offsetX, float offsetY, float depth) {
        // getWidth()/2 is integer division. For example, width 1000, offsetX 10 and depth 500 give
        // x = 10*500/500 = 10.
        point.set(
                offsetX * (getWidth() / 2) / depth,
                -offsetY * (getHeight() / 2) / depth);
        return point;
    }

    /**
     * Static, so it can save any sticker set. A null twoImage is ignored.
     */
    public static void saveStickers(TreeSet<StickerItem> stickers, TwoImage twoImage) {
        if (twoImage != null) {
            ArrayList<Bundle> bundles = new ArrayList<>();
            // Bundles are written in descending set order.
            Iterator<StickerItem> iterator = stickers.descendingIterator();
            while (iterator.hasNext()) {
                StickerItem stickerItem = iterator.next();
                bundles.add(stickerItem.toBundle());
            }
            // An empty set is stored as null rather than an empty array.
            twoImage.setBundles(bundles.size() == 0 ? null : bundles.toArray(new Bundle[0]));
        }
    }

    @Override
    public int getImageStickersCount() {
        int count = 0;

        // Counts only ImageSticker instances; text and other stickers are skipped.
        Iterator<StickerItem> iterator = getStickers().descendingIterator();
        while (iterator.hasNext()) {
            StickerItem item = iterator.next();
            if (item instanceof ImageSticker) {
                count++;
            }
        }

        return count;
    }

    /**
     * The arguments come in the order min, max, value; values outside the range are pinned to the
     * nearer bound.
     */
    private float clamp(float min, float max, float value) {
        return Math.min(max, Math.max(min, value));
    }

    /**
     * Only the focused image sticker can be mirrored (perspective mode), or crop-enabled in FOREGROUND
     * with crop mode and without frame switch mode.
     */
    private void updateStickerState(StickerItem sticker) {
        if (sticker != null) {
            // Compares by identity with the current focus, so a non-focused sticker has mirroring
            // and crop turned off.
            boolean focused = (getFocusedImageSticker() == sticker);
            if (sticker instanceof ImageSticker && mode != null) {
                ((ImageSticker) sticker).setMirrored(focused && mode.isPerspectiveMode());
            }
            if (sticker instanceof BoundedSticker) {
                ((BoundedSticker) sticker).setOverScrollListener(cropOverScrollListener);
                if (mode != null) {
                    ((BoundedSticker) sticker).setCropEnabled(
                            focused
                                    && mode.getMode() == EditorMode.Mode.FOREGROUND
                                    && !mode.isFrameSwitchMode()
                                    && mode.isCropMode());
                }
            }
        }
    }

    /**
     * Null when nothing is focused or the focused sticker is not an ImageSticker, such as a text
     * sticker.
     */
    final ImageSticker getFocusedImageSticker() {
        StickerItem sticker = getFocusedSticker();
        return sticker instanceof ImageSticker ? (ImageSticker) sticker : null;
    }

    /**
     * Returns the focused sticker's center in view pixels, or null without one.
     */
    public Point getPointForTutorial() {
        ImageSticker sticker = getFocusedImageSticker();
        if (sticker == null) {
            return null;
        }
        int arrowWidth = UiUtils.dpToPx(88);
        int arrowHeight = UiUtils.dpToPx(114);
        // Rectangle centers are fractions, so they are scaled by the view size to get pixels.
        Point point = new Point((int) (getWidth() * sticker.getRectangle().centerX()),
                (int) (getHeight() * sticker.getRectangle().centerY()));

        // Clamped so a tutorial arrow of 88 by 114 dp fits in the view. Example: if dpToPx(88)
        // gives 264 on a 1080-wide view, a center at 0.95 (1026) is pinned to 816.
        point.x = Math.max(0, Math.min(point.x, getWidth() - arrowWidth));
        point.y = Math.max(0, Math.min(point.y, getHeight() - arrowHeight));
        return point;
    }

    /**
     * The swipe offset is scaled to 110% of the view width.
     */
    private float getSwipeFactor() {
        return getWidth() * 1.1f;
    }

}
