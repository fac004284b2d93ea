/*
 * Draws a frame by stroking a rectangle with a paint whose shader tiles a bitmap resource, so the
 * border shows the repeated texture. The stroke width is set on load from the bitmap size, capped
 * at 20 dp, and doubles as the padding on each side. drawTransformed rescales the canvas so that,
 * for equal x and y scale, the stroke keeps the same width in canvas units at any zoom, then
 * reuses drawFrame.
 */
package com.norvenia.stickers.frames;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import com.norvenia.stickers.gesture.ScreenMetrics;

/**
 * Это класс рамки, которая загружается из обычного изображения
 */
public class TextureFrame extends BaseFrame {
    public static final String TAG = TextureFrame.class.getSimpleName();

    /**
     * Stays 20 if the bitmap fails to decode.
     */
    private int strokeWidth = 20;

    private Bitmap bitmap;
    private int resId;
    private RectF bounds = new RectF();
    private Matrix matrix = new Matrix();
    private Rect rect = new Rect();


    public TextureFrame(Context context, Frame frame, int id) {
        super(context, frame);

        resId = id;

        loadResources();
    }

    private void loadResources() {
        bitmap = BitmapFactory
                .decodeResource(context.getResources(), resId);

        // On a failed decode the paint gets no shader or stroke settings here.
        if (bitmap == null || bitmap.isRecycled()) return;
        // Larger bitmap side, capped at 20 dp: a 16x32 bitmap at density 2 gives min(32, 40) = 32.
        strokeWidth = Math.min(Math.max(bitmap.getWidth(), bitmap.getHeight()), FrameFactory.dpToPx(20));

        // REPEAT tiles the bitmap in both directions across the stroke.
        getPaint().setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        getPaint().setStyle(Paint.Style.STROKE);
        getPaint().setAntiAlias(false);
        getPaint().setStrokeWidth(strokeWidth);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void drawFrame(Canvas canvas, RectF frameRect) {
        // Anti-aliasing is turned on only for hardware-accelerated canvases and off otherwise.
        getPaint().setAntiAlias(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && canvas.isHardwareAccelerated());
        canvas.drawRect(frameRect, getPaint());
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void drawTransformed(Canvas canvas, Matrix worldMatrix, Matrix invMatrix,
            PointF matrixScale) {

        float scaleX = 1F / matrixScale.x;
        float scaleY = 1F / matrixScale.y;

        // Dividing by baseScale makes the larger factor equal maxScreenSide: matrixScale (2,2)
        // gives 0.5 each, baseScale 0.5/maxScreenSide, so both become maxScreenSide; (1,2) gives
        // maxScreenSide and half of it.
        float baseScale = Math.max(scaleX, scaleY) / ScreenMetrics.maxScreenSide;
        scaleX /= baseScale;
        scaleY /= baseScale;

        matrix.reset();
        matrix.preScale(1F / scaleX, 1F / scaleY);

        canvas.save();

        // The canvas shrinks by the factors while the rectangle is enlarged by them, so the
        // rectangle stays in place and the fixed stroke width shows divided by them.
        canvas.concat(matrix);

        bounds.set(rectangle);
        matrix.reset();
        matrix.postScale(scaleX, scaleY);
        matrix.mapRect(bounds);

        drawFrame(canvas, bounds);

        canvas.restore();
    }

    @Override
    public Rect getPadding() {
        // The same width on all four sides, in a reused Rect.
        rect.set(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        return rect;
    }

}
