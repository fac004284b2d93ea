/*
 * Runnable that puts the given picker view up as the fragment's popup and sets the popup mode to
 * FontPicker, which the toolbar checks to toggle it.
 */
package com.norvenia.photwo.fragments;

import android.view.View;


class FontPickerShowRunnable implements Runnable {

    final TextStickersFragment fragment;
    final View pickerView;

    FontPickerShowRunnable(TextStickersFragment textStickersFragment, View view) {
        fragment = textStickersFragment;
        pickerView = view;
    }

    @Override
    public void run() {
        fragment.showPopupView(pickerView);
        fragment.configurePopup(Popups.FontPicker);
    }

}
