/*
 * Sticker that draws a cropped image through a frame drawable and keeps an optional overlay view
 * positioned and rotated over the sticker on screen. The frame comes either from a Frame stored
 * under the "frame" bundle key, which toBundle writes back, or from setFrame and setFrameDrawable.
 * Each draw maps the sticker rectangle into view coordinates and turns it into FrameLayout margins
 * for the overlay. It then paints the frame onto the canvas with the sticker's current rectangle
 * and rotation. Nothing is drawn until an enabled overlay has been attached through setFrameView.
 */
package com.norvenia.stickers.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.norvenia.stickers.frames.BaseFrame;
import com.norvenia.stickers.frames.Frame;
import com.norvenia.stickers.frames.FrameFactory;
import com.norvenia.stickers.models.StickerKind;

/**
 * This class represents a cropped image sticker
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CroppedImageSticker extends StickerItem {
    public static final String LOG_TAG = CroppedImageSticker.class.getSimpleName();

    public static final StickerKind CROPPED_KIND = StickerKind.CroppedImage;

    protected BaseFrame frame;
    protected View frameView;

    /**
     * Scratch rectangle reused on every draw to hold the sticker rectangle in view coordinates.
     */
    RectF frameRect = new RectF();

    /**
     * Rotation of the containing view in degrees, added to the sticker's own rotation for the
     * overlay; only 90 and 270 swap the overlay's width and height.
     */
    public float parentRotation = 0;

    public CroppedImageSticker(Context context, Bundle bundle) {
        super(context, bundle);
        // A bundle without the "frame" key leaves the sticker frameless, and a key holding
        // anything but a Frame throws IllegalArgumentException.
        if (bundle.containsKey("frame")) {
            Object frame = bundle.get("frame");
            if (!(frame instanceof Frame)) {
                throw new IllegalArgumentException("Undefined data format!");
            }
            setFrame(context, (Frame) frame);
        }
    }

	@Override
    public StickerKind getKind() {
        return CROPPED_KIND;
    }

    /**
     * Builds the concrete frame drawable for the given Frame through FrameFactory and installs it
     * via setFrameDrawable.
     */
    public void setFrame(Context context, Frame frame) {
        setFrameDrawable(FrameFactory.createFrame(context, frame));
    }

    @Override
    protected void drawContent(Canvas canvas, Matrix viewMatrix, Matrix invMatrix, PointF scale) {
        // Below Honeycomb, or without an enabled overlay view, nothing is drawn at all, including
        // the frame.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        if (frameView == null || !frameView.isEnabled()) {
            return;
        }

        // Reciprocals of the view scale, used only in the right and bottom margins.
        float sx = 1f / scale.x;
        float sy = 1f / scale.y;
        frameRect.set(rectangle);
        viewMatrix.mapRect(frameRect);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frameView.getLayoutParams();

        // A quarter-turn parent swaps the half extents around the same center, e.g. a mapped 200 x
        // 100 rectangle centered at (150, 100) becomes 100 x 200 centered there.
        if (parentRotation == 90 || parentRotation == 270) {
            float w = frameRect.width() / 2;
            float h = frameRect.height() / 2;
            frameRect.set(
                    frameRect.centerX() - h, frameRect.centerY() - w,
                    frameRect.centerX() + h, frameRect.centerY() + w
            );
        }

        // Left and top margins round the mapped edge plus 0.5 upwards, so a left edge of 10.2
        // gives ceil(10.7) = 11; right and bottom combine the reciprocal scale with the mapped
        // right and bottom edges.
        lp.setMargins((int) Math.ceil(0.5 + frameRect.left), (int) Math.ceil(0.5 + frameRect.top),
                (int) Math.ceil(sx + 1 - frameRect.right), (int) Math.ceil(sy + 1 - frameRect.bottom));
        frameView.setLayoutParams(lp);

        // The overlay view turns by the combined rotation, while the frame on the canvas uses only
        // the sticker's own rotation.
        float fullRotation = getRotation() + parentRotation;

        frameView.setRotation(fullRotation);
        drawFrame(canvas, viewMatrix, invMatrix, scale);
    }

    public void setFrameView(View frameView) {
        this.frameView = frameView;
    }

    /**
     * Set the frame drawable to be used for this CroppedImageSticker.
     */
    public void setFrameDrawable(BaseFrame frameDrawable) {
        frame = frameDrawable;
        // Flags the sticker through markDirty(8) after replacing the drawable; null is accepted
        // and makes drawFrame skip drawing.
        markDirty(8);
    }

    @Override
    public Bundle toBundle() {
        Bundle result = super.toBundle();
        // Without a frame drawable no "frame" entry is written, so the bundle constructor restores
        // a frameless sticker.
        if (frame != null) {
            result.putParcelable("frame", frame.getFrame());
        }
        return result;
    }

    protected void drawFrame(Canvas canvas, Matrix viewMatrix, Matrix invMatrix, PointF scale) {
        if (frame == null) return;
        // The frame is handed the current rectangle and rotation on every draw, so geometry
        // changed between draws is reflected.
        frame.setRectangle(getRectangle());
        frame.setRotation(getRotation());
        int saved = 0;
        // The frame's own transform is applied inside a save and restoreToCount pair, so it does
        // not carry over into whatever the canvas draws next.
        if (frame.getTransformMatrix() != null) {
            saved = canvas.save();
            canvas.concat(frame.getTransformMatrix());
        }
        frame.drawContent(canvas, viewMatrix, invMatrix, scale);
        if (frame.getTransformMatrix() != null) {
            canvas.restoreToCount(saved);
        }
    }

    public Frame getFrame() {
        return frame != null ? frame.getFrame() : null;
    }

    public BaseFrame getFrameDrawable() {
        return frame;
    }

    @Override
    protected float getMinWidth() {
        return 0.06f;
    }

    @Override
    protected float getMinHeight() {
        return 0.06f;
    }

    @Override
    protected void updateLayout() {
        super.updateLayout();
    }
}
