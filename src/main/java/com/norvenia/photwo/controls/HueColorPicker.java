/*
 * Hue-only color bar: the thumb position maps linearly to hue 0..360 while saturation and value
 * are pinned at 1, drawn over a fixed rainbow gradient.
 */
package com.norvenia.photwo.controls;

import android.content.Context;
import android.util.AttributeSet;

public class HueColorPicker extends BaseColorPicker {
    public static final String TAG = HueColorPicker.class.getName();

    public HueColorPicker(Context context) {
        super(context);
    }

    public HueColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HueColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void applyHsvComponent(float fraction, float[] hsv) {
        hsv[2] = hsv[1] = 1;
        // hsv[0] must be Hue (0..360)
    }

    @Override
    protected void fractionToHsv(float fraction, float[] hsv) {
        // E.g. fraction 0.25 gives hue 90; 0 and 1 both give red.
        hsv[0] = fraction * 360;
    }

    @Override
    protected int[] createGradientColors(float[] hsv) {
        return HUE_COLORS;
    }

    @Override
    protected float hsvToFraction(float[] hsv) {
        // Inverse of fractionToHsv, e.g. hue 180 gives 0.5.
        return hsv[0] / 360.f;
    }

    /**
     * Six 60-degree steps from red back to red, spanning hue 0..360 across the bar.
     */
    private static final int[] HUE_COLORS = new int[]{
            0xFFFF0000,
            0xFFFFFF00,
            0xFF00FF00,
            0xFF00FFFF,
            0xFF0000FF,
            0xFFFF00FF,
            0xFFFF0000
    };
}
