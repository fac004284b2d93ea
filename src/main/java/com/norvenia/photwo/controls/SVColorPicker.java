package com.norvenia.photwo.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A bar from white through the current hue's pure color to black. The left half raises saturation
 * and the right half lowers value.
 */
public class SVColorPicker extends BaseColorPicker {
    public static final String TAG = SVColorPicker.class.getName();

    public SVColorPicker(Context context) {
        super(context);
    }

    public SVColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void applyHsvComponent(float fraction, float[] hsv) {
        fractionToHsv(fraction, hsv);
    }

    /**
     * Refreshes the bar gradient for the hue of hsv before applying it,
     * since the gradient colors depend on the hue.
     */
    @Override
    protected void applyHsv(float[] hsv) {
        // The gradient depends on the hue, so it is rebuilt before the base class applies the
        // color.
        if (hsv == null || hsv.length < 3) return;

        int[] colors = createGradientColors(hsv);
        setBarShader(colors);
        super.applyHsv(hsv);
    }

    @Override
    protected void fractionToHsv(float fraction, float[] hsv) {
        // 0..0.5    = saturation increasing, value = 1
        // 0.5 .. 1  = saturation = 1, value decreasing
        if (fraction > 0.5f) {
            hsv[1] = 1;
            // saturation = 1, value decreasing
            hsv[2] = 2f - fraction * 2f;
        } else if (fraction < 0.5f) {
            // saturation increasing, value = 1
            hsv[1] = fraction * 2f;
            hsv[2] = 1;
        } else {
            //fraction==0.5
            hsv[1] = hsv[2] = 1;
        }
    }

    @Override
    protected int[] createGradientColors(float[] hsv) {
        int color = Color.HSVToColor(
                new float[]{hsv[0], 1.0f, 1.0f});
        return new int[]{0xFFFFFFFF, color, 0xFF000000};
        // white -> color (saturation==1) -> value=0 -> black
    }

    @Override
    protected float hsvToFraction(float[] hsv) {
        float v = hsv[2];
        float s = hsv[1];
        float fraction;

        // After inversion, colors from the saturation half have v equal to 0. There, s / 2
        // restores the fraction, so s of 0.5 gives 0.25.
        v = 1.0f - v; // invert value so we can undo conversion

        if (v == 0) {
            // fraction was in the saturation half
            fraction = s / 2;
        } else {
            // original fraction was 0.5 plus...
            fraction = 0.5f + v / 2;
        }
        return fraction;
    }

    @Override
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // The gradient follows the new hue before the thumb and color are updated.
        int[] colors = createGradientColors(hsv);
        setBarShader(colors);
        super.setColor(hsv);
    }
}
