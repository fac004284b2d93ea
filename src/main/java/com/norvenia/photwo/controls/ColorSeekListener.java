/*
 * Turns seek bar movement into the picker's alpha mask and notifies listeners of the new color.
 */
package com.norvenia.photwo.controls;

import android.widget.SeekBar;

class ColorSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ListColorPicker picker;

    ColorSeekListener(ListColorPicker picker) {
        this.picker = picker;
    }

    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user drags count, so setting the progress from code does not fire a color change.
        if (fromUser) {
            picker.alphaMask = ListColorPicker.alphaColorFromProgress(progress);
            picker.notifyColorChanged();
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
