package com.norvenia.photwo.fragments;

import android.view.View;


/**
 * Posted runnable that sets up the font list at the anchor view, then marks the font popup as
 * open.
 */
class FontPickerShowRunnable implements Runnable {

    final TextStickersFragment fragment;
    final View anchor;

    FontPickerShowRunnable(TextStickersFragment textStickersFragment, View view) {
        fragment = textStickersFragment;
        anchor = view;
    }

    @Override
    public void run() {
        fragment.configurePopupListView(anchor);
        fragment.configurePopup(Popups.FontPicker);
    }

}
