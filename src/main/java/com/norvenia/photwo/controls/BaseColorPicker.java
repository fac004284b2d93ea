package com.norvenia.photwo.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvenia.photwo.camera.selfie_collage.R;

/**
 * A horizontal bar with a draggable thumb. Subclasses map the thumb fraction (0..1) to HSV
 * components and supply the bar gradient.
 */
public abstract class BaseColorPicker extends View {
    public static final String TAG = BaseColorPicker.class.getName();

    /**
     * The current color. Callers get copies through getHsv, and setColor copies values into it.
     */
    private final float[] hsv = new float[3];

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF touchRect = new RectF();

    private float halfBarHeight;
    private float thumbValueRadius;
    private float thumbBorderRadius;
    private float thumbInset; // a distance from left / right border of control to thumb center

    /**
     * Thumb position along the bar, from 0 at the left edge to 1 at the right edge.
     */
    private float fraction = .5f;
    private PointF thumbPosition = new PointF();
    private boolean touching = false;

    private OnColorChangeListener colorChangeListener;

    public BaseColorPicker(Context context) {
        super(context);
        init();
    }

    public BaseColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Clamps x to the bar and updates fraction and hsv. It does not call updateColor; the caller
     * must.
     */
    private void moveThumbToX(float x) {
        // map x onto bar's width
        if (x <= barRect.left) {
            fraction = .0f;
            thumbPosition.x = barRect.left;
            fractionToHsv(fraction, hsv);
        } else if (x >= barRect.right) {
            fraction = 1.0f;
            thumbPosition.x = barRect.right;
            fractionToHsv(fraction, hsv);
        } else { // barRect.left < x && x < barRect.right
            float barWidth = barRect.width();
            // Guards against dividing by zero when the bar has not been laid out.
            if (barWidth <= .0f) return;

            // For example, with left 10, width 200 and x 60, fraction is 0.25.
            fraction = (x - barRect.left) / barWidth;
            thumbPosition.x = x;
            fractionToHsv(fraction, hsv);
        }
    }

    private void init() {
        Resources res = getContext().getResources();
        halfBarHeight = res.getDimension(R.dimen.color_bar_height) / 2f;
        thumbValueRadius = res.getDimension(R.dimen.color_bar_thumb_value_circle_radius);
        // The inset equals the border radius, so the thumb stays fully inside the view at either
        // end of the bar.
        thumbBorderRadius = thumbInset =
                res.getDimension(R.dimen.color_bar_thumb_border_circle_radius);
        thumbBorderPaint.setColor(Color.argb(0x50, 0xFF, 0xFF, 0xFF));
        // hsv is still all zeros here, so the thumb starts black. No listener is set yet, so
        // nothing is notified.
        updateColor();
    }

    /**
     * Refreshes the bar's gradient using the current hsv values.
     * <p/>
     * Invokes createGradientColors to create the color list and setBarShader
     * to assign the values onto the bar paint's shader.
     * <p/>
     * The caller is responsible to call invalidate() if necessary.
     */
    protected void refreshGradient() {
        // Works on a copy so a subclass cannot change the stored color.
        float[] hsv = getHsv(new float[3]);
        int[] colors = createGradientColors(hsv);
        setBarShader(colors);
    }

    /**
     * Called by applyHsv to fill in the hsv components for the given fraction.
     */
    protected abstract void applyHsvComponent(float fraction, float[] hsv);

    /**
     * Layouts component bar to (desiredWidth, desiredHeight).
     * <p/>
     * Calculates the left, top, right, bottom insets and sets the thumb's position.
     * When the bar bounds change, calls refreshGradient and updateThumbPosition.
     */
    protected void layoutBar(int desiredWidth, int desiredHeight) {

        int top = getPaddingTop();
        // Vertical center of the area inside the padding.
        float y = top + (desiredHeight - top - getPaddingBottom()) / 2f;
        float inset = thumbInset;
        float left = inset + getPaddingLeft();
        float barTop = y - halfBarHeight;
        float right = desiredWidth - getPaddingRight() - inset;
        float bottom = y + halfBarHeight;

        // onMeasure calls this on every pass, so the gradient and thumb are rebuilt only when the
        // bounds actually change.
        if (barRect.left != left ||
                barRect.top != barTop ||
                barRect.right != right ||
                barRect.bottom != bottom) {

            barRect.set(left, barTop, right, bottom);
            refreshGradient();

            thumbPosition.y = y;
            updateThumbPosition();
        }
    }

    /**
     * Applies the current fraction to hsv, stores it as the current color
     * and calls updateColor.
     */
    protected void applyHsv(float[] hsv) {
        // The subclass writes into the caller's array, and that array is then copied into
        // this.hsv, so the caller's array is changed too.
        applyHsvComponent(this.fraction, hsv);
        System.arraycopy(hsv, 0, this.hsv, 0, 3);
        updateColor();
    }

    /**
     * Assigns the new colors to the bar's paint shader
     */
    protected void setBarShader(int[] colors) {
        RectF barRect = this.barRect;
        // CLAMP repeats the end colors beyond the bar's extent.
        Shader shader = new LinearGradient(barRect.left, barRect.top, barRect.right, barRect.bottom,
                colors, null, Shader.TileMode.CLAMP);
        barPaint.setShader(shader);
    }

    /**
     * 1) Converts the current hsv to an RGB int color value and apply it to the thumb's paint.
     * <p/>
     * 2) invoke the OnColorChangeListener.onColorChanged with the new calculated color value
     */
    protected void updateColor() {
        int color = Color.HSVToColor(hsv);
        thumbPaint.setColor(color);
        if (colorChangeListener != null) {
            colorChangeListener.onColorChanged(color);
        }
    }

    /**
     * Called by moveThumbToX.
     * You can assume than hsv contains some valid component X.
     * You need to adjust your hsv values according to the X component value.
     */
    protected abstract void fractionToHsv(float fraction, float[] hsv);

    /**
     * Copies the current HSV values into result if it holds at least 3 values.
     */
    public float[] getHsv(float[] result) {
        if (result != null && result.length >= 3) {
            System.arraycopy(hsv, 0, result, 0, 3);
        }
        return result;
    }

    protected void updateThumbPosition() {
        thumbPosition.x = barRect.left + fraction * barRect.width();
    }

    /**
     * Called by refreshGradient to get the horizontal gradient to be applied
     * onto the bar.
     */
    protected abstract int[] createGradientColors(float[] hsv);

    protected abstract float hsvToFraction(float[] hsv);

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(barRect, barPaint);

        // The translucent border is drawn first, and the value circle is drawn over it.
        canvas.drawCircle(thumbPosition.x, thumbPosition.y, thumbBorderRadius, thumbBorderPaint);
        canvas.drawCircle(thumbPosition.x, thumbPosition.y, thumbValueRadius, thumbPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getPaddingLeft() + getPaddingRight();
        // The minimum width is two insets plus two thumb diameters.
        w += (int) Math.floor(thumbInset * 2 + thumbBorderRadius * 2 * 2);
        int h = getPaddingTop() + getPaddingBottom();
        // The height fits whichever is taller, the bar or the thumb.
        h += (int) Math.floor(Math.max(halfBarHeight, thumbBorderRadius) * 2);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // The offered width is taken only if it is at least the minimum. Otherwise, and for
        // UNSPECIFIED, the minimum is used even when it exceeds the spec.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                if (widthSize >= w)
                    w = widthSize;
                break;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Height grows only for EXACTLY. AT_MOST keeps the minimum height.
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                if (heightSize >= h) h = heightSize;
                break;
        }

        setMeasuredDimension(w, h);
        layoutBar(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drags are accepted anywhere inside the view, not just on the bar.
        touchRect.set(0, 0, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                if (touching) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    touching = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    float x = event.getX(), y = event.getY();
                    // Moves outside the view are ignored, and the thumb stays where it was.
                    // ACTION_DOWN itself never moves the thumb.
                    if (touchRect.contains(x, y)) {
                        moveThumbToX(x);
                        updateColor();
                        invalidate();
                    }
                }
                break;
        }
        // Every event is consumed, so the gesture keeps coming to this view.
        return true;
    }

    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        setColor(hsv);
    }

    public void setColor(float[] hsv) {
        if (hsv == null || hsv.length < 3) return;

        // fraction must be set before applyHsv, which reads this.fraction.
        this.fraction = hsvToFraction(hsv);
        updateThumbPosition();
        applyHsv(hsv);
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        colorChangeListener = listener;
    }
}
