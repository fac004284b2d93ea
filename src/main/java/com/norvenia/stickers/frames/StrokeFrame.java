/*
 * Draws a rectangular outline in one colour as three stacked strokes, widest and faintest first,
 * so a 1px line sits inside a soft halo. The colour is given as an int or parsed from a colour
 * string; a string that fails to parse leaves it transparent. Padding is a fixed 3px on each side
 * and the kind is Image.
 */
package com.norvenia.stickers.frames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.norvenia.stickers.models.StickerKind;

/**
 * Это класс рамки в виде прямоугольника
 */
public class StrokeFrame extends BaseFrame {
    float strokeWidth = 3f;
    private int color;
    private Rect padding = new Rect(3, 3, 3, 3);
    private Rect bounds = new Rect();
    private Matrix matrix = new Matrix();

    public StrokeFrame(Context context, Frame frame, int color) {
        super(context, frame);

        this.color = color;

        // Stroke style makes drawRect outline the rectangle instead of filling it.
        getPaint().setStyle(Paint.Style.STROKE);
    }

    public StrokeFrame(Context context, Frame frame, String color) {
        this(context, frame, 0);
        try {
            // On IllegalArgumentException color stays 0, which FrameDrawable shows as a crossed
            // square.
            this.color = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public StickerKind getKind() {
        return StickerKind.Image;
    }

    @Override
    public void drawFrame(Canvas canvas, RectF frameRect) {
        // Masking keeps only the alpha bits set in the mask: 0xFFFF0000 gives 0x11FF0000, then
        // 0xAAFF0000, then unchanged; a colour with alpha 0x80 gets 0x00, 0x80 and 0x80.
        getPaint().setColor(color & 0x11ffffff);
        getPaint().setStrokeWidth(5);
        canvas.drawRect(frameRect, getPaint());

        getPaint().setColor(color & 0xaaffffff);
        getPaint().setStrokeWidth(3);
        canvas.drawRect(frameRect, getPaint());

        getPaint().setColor(color & 0xffffffff);
        getPaint().setStrokeWidth(1);
        canvas.drawRect(frameRect, getPaint());
    }

    @Override
    public void drawTransformed(Canvas canvas, Matrix worldMatrix, Matrix invMatrix, PointF matrixScale) {
        // The same three passes on the sticker rectangle, drawn in the canvas's current
        // coordinates.
        getPaint().setColor(color & 0x11ffffff);
        getPaint().setStrokeWidth(5);
        canvas.drawRect(getRectangle(), getPaint());

        getPaint().setColor(color & 0xaaffffff);
        getPaint().setStrokeWidth(3);
        canvas.drawRect(getRectangle(), getPaint());

        getPaint().setColor(color & 0xffffffff);
        getPaint().setStrokeWidth(1);
        canvas.drawRect(getRectangle(), getPaint());
    }

    public int getColor() {
        return this.color;
    }

    @Override
    public Rect getPadding() {
        // Returns the field itself, not a copy.
        return padding;
    }

}
