/*
 * Runnable that shows the given color picker as the fragment's popup view and then sets the popup
 * mode to ColorPicker, so a second tap on the color button closes it.
 */
package com.norvenia.photwo.fragments;

import com.norvenia.photwo.controls.ListColorPicker;

class ColorPickerShowRunnable implements Runnable {

    final TextStickersFragment fragment;
    final ListColorPicker picker;

    ColorPickerShowRunnable(TextStickersFragment textStickersFragment, ListColorPicker listColorPicker) {
        super();
        fragment = textStickersFragment;
        picker = listColorPicker;
    }

    @Override
    public void run() {
        fragment.showPopupView(picker);
        fragment.configurePopup(Popups.ColorPicker);
    }

}
