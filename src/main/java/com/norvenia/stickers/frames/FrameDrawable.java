/*
 * Draws a preview of a frame as a square Drawable whose side is the given size. A selected or
 * pressed state adds a translucent white wash, and each state change triggers a redraw. A
 * StrokeFrame whose colour has zero alpha is shown as a white outlined square crossed by a
 * diagonal. Any other frame is drawn through drawFrame on a canvas scaled down so its intrinsic
 * size fits inside the square.
 */
package com.norvenia.stickers.frames;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class FrameDrawable extends Drawable implements Drawable.Callback {
    protected final BaseFrame frame;
    private final int size;
    /**
     * Used only for the zero-alpha placeholder: a 1px white outline.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
            | Paint.DITHER_FLAG);
    private Matrix matrix = new Matrix();
    private RectF bounds = new RectF();
    private Matrix scaleMatrix = new Matrix();



    public FrameDrawable(BaseFrame frame, int size) {
        this.frame = frame;
        this.size = size;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
    }

    @Override
    public void invalidateDrawable(Drawable who) {

    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {

    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {

    }

    @Override
    public void draw(Canvas canvas) {
        // The wash is painted once, on the first selected or pressed entry; break stops a second
        // coat.
        for (int i : getState()) {
            if (i == android.R.attr.state_selected || i == android.R.attr.state_pressed) {
                canvas.drawColor(0x6AFFFFFF);
                break;
            }
        }

        if (frame instanceof StrokeFrame && (((StrokeFrame) frame).getColor() & 0xff000000) == 0) {
            canvas.drawRect(0, 0, size, size, paint);
            canvas.drawLine(0, 0, size, size, paint);
        } else {
            Rect pad = new Rect(frame.getPadding());
            // This one texture composite uses the left padding on all four sides. pad is a copy,
            // so what the frame returns later stays as it was.
            if ("3|frame_texture_3,1|frame_texture_3_sticker".equals(frame.getFrame().getData())) {
                pad.set(pad.left, pad.left, pad.left, pad.left);
            }

            // Ratio of intrinsic size to the area inside the padding, clamped to 1..5. With size
            // 100, padding 10 per side and intrinsic 160, 160/80 gives scale 2; the canvas is
            // halved and bounds become (10, 10, 190, 190).
            float scale = Math.max(1F,
                    Math.min(5F,
                            Math.max((float) frame.getIntrinsicWidth() / (size - pad.left - pad.right),
                                    (float) frame.getIntrinsicHeight() / (size - pad.top - pad.bottom))));
            // Save and restore keep the shrink from affecting later drawing on the same canvas.
            final int count = canvas.save();
            canvas.scale(1F / scale, 1F / scale);
            bounds.set(pad.left, pad.top, (int) Math.floor(size * scale - pad.right),
                    (int) Math.floor(scale * size - pad.bottom));
            frame.drawFrame(canvas, bounds);

            canvas.restoreToCount(count);

        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the host deliver state changes, and onStateChange invalidates so
        // the wash appears or disappears.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        invalidateSelf();
        return super.onStateChange(state);
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }
}
