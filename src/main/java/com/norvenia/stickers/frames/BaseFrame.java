package com.norvenia.stickers.frames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.models.StickerKind;

/**
 * Это базовый класс для рамок. Метод отрисовки drawContent в нем фиксирован и передает отрисовку
 * в drawTransformed
 */

public abstract class BaseFrame extends StickerItem {
    /**
     * Base for frames: non-editable, no focus border, and drawContent always routes to
     * drawTransformed.
     */
    public static final String TAG =  BaseFrame.class.getSimpleName();
    protected Frame frame;

    public BaseFrame(Context context, Frame frame) {
        super(context);
        setFrame(frame);
        // Calls this class's private loadResources, not a subclass method of the same name, so it
        // runs before subclass fields are set.
        loadResources();
    }

    private void loadResources() {
        setFocusBorder(false);
        setEditable(false);
    }

    @Override
    public StickerKind getKind() {
        return null;
    }

    @Override
    public final void drawContent(Canvas dstCanvas, Matrix viewMatrix, Matrix invMatrix,
            PointF matrixScale) {
        // Final so every frame draws through drawTransformed.
        drawTransformed(dstCanvas, viewMatrix, invMatrix, matrixScale);
    }

    /**
     * Override this method. It will draw a simple shape of a frame.
     */
    public abstract void drawFrame(Canvas canvas, RectF frameRect);

    public void setFrame( Frame frame ) {
        this.frame = frame;
    }


    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        if (bundle == null)
            bundle = new Bundle();
        // The frame is stored under "frame" next to the base sticker's state.
        bundle.putParcelable("frame", frame);
        return bundle;
    }


    /**
     * Override this method to draw the frame with the given matrices and scale applied.
     */
    protected abstract void drawTransformed(Canvas canvas, Matrix worldMatrix, Matrix invMatrix,
            PointF matrixScale);

    /**
     * @return Padding that is used for correct Content position.
     */
    public abstract Rect getPadding();

    public Frame getFrame() {
        return frame;
    }

}
