/*
 * Color picker panel combining a horizontal swatch list with an alpha seek bar. The RGB choice is
 * kept in color with alpha forced opaque, while alpha is kept apart in alphaMask with all RGB bits
 * set; selectedColor ANDs the two to give the value reported to the listener.
 */
package com.norvenia.photwo.controls;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.norvenia.photwo.camera.selfie_collage.R;

import it.sephiroth.android.library.widget.HListView;

public class ListColorPicker extends FrameLayout {
    public static final String TAG = ListColorPicker.class.getName();
    private int color;
    int alphaMask;
    private SeekBar alphaSeekBar;
    private ColorSelectListener colorChangeListener;

    private HListView swatchList;

    public ListColorPicker(Context context, int selectedArgb, boolean willHideList) {
        super(context);
        alphaMask = selectedArgb | 0xFFFFFF; // set all rgb bits to 1, keep alpha
        int argb = selectedArgb | 0xFF000000; // set alpha channel to 0xFF
        setColor(argb);

        inflate(getContext(), R.layout.color_picker, this);

        // alpha Seek bar : from half transparent (progress = 0,A=0x80)
        // to fully opaque (progress 127, A=0xFF)
        alphaSeekBar = (SeekBar) findViewById(R.id.seekBar);
        alphaSeekBar.setProgress(alphaProgressFromColor(alphaMask));
        alphaSeekBar.setOnSeekBarChangeListener(new ColorSeekListener(this));

        ColorListAdapter adapter = new ColorListAdapter(getContext(), color);
        swatchList = (HListView) this.findViewById(android.R.id.list);
        swatchList.setAdapter(adapter);
        swatchList.setOnItemClickListener(new ColorItemClickListener(this, adapter));

        int selectedPosition = adapter.getSelectedPosition();
        swatchList.setSelectionFromLeft(selectedPosition, 20);

        if (willHideList)
            swatchList.setVisibility(View.GONE);
    }

    private int selectedColor() {
        return color & alphaMask;
    }

    /**
     * Progress 0..127 maps to alpha 0x80..0xFF, e.g. 127 gives 0xFFFFFFFF and 0 gives 0x80FFFFFF;
     * out-of-range progress is clamped.
     */
    static int alphaColorFromProgress(int progress) {
        progress = progress + 128;
        if (progress < 128)
            progress = 128;
        else if (progress > 255)
            progress = 255;

        // Shifting 255 left by 24 sets the sign bit, but the bit pattern is still the intended
        // alpha byte.
        int alpha = progress << 24;
        return 0xFFFFFF | alpha;
    }

    final void notifyColorChanged() {
        if (colorChangeListener != null) {
            // E.g. color 0xFF00FF00 with alphaMask 0x80FFFFFF reports 0x8000FF00.
            colorChangeListener.onColorSelected(selectedColor());
        }
    }

    private static int alphaProgressFromColor(int alphaMask) {
        // Unsigned shift keeps the alpha byte in 0..255 instead of sign-extending it; e.g. alpha
        // 0xC0 gives progress 0x40.
        int alpha = alphaMask >>> 24;

        alpha -= 0x80;
        if (alpha < 0)
            alpha = 0;
        else if (alpha > 0x7F)
            alpha = 0x7F;
        return alpha;
    }

    final void setColor(int color) {
        this.color = color;
    }

    public void setOnColorChangeListener(ColorSelectListener listener) {
        colorChangeListener = listener;
    }
}
