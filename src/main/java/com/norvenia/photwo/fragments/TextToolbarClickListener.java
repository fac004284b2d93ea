/*
 * Single click listener for the text toolbar that dispatches on the clicked view's id. Accept
 * dismisses, edit opens the text dialog and closes any popup, and the font and color buttons
 * toggle their pickers. Other ids are ignored.
 */
package com.norvenia.photwo.fragments;

import android.view.View;

import com.norvenia.photwo.camera.selfie_collage.R;

class TextToolbarClickListener implements View.OnClickListener {

    final TextStickersFragment fragment;

    TextToolbarClickListener(TextStickersFragment textStickersFragment) {
        fragment = textStickersFragment;
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        if (viewId == R.id.accept) {
            fragment.notifyDismiss();
        } else if (viewId == android.R.id.edit) {
            fragment.showAddTextDialog();
            fragment.hidePopup();
        } else if (viewId == R.id.font) {
            // The popup field records which picker is open, so a second tap on the same button
            // closes it.
            if (fragment.popup == Popups.FontPicker) {
                fragment.hidePopup();
            } else {
                fragment.showFontPicker(v);
            }
        } else if (viewId == R.id.color) {
            if (fragment.popup == Popups.ColorPicker) {
                fragment.hidePopup();
            } else {
                fragment.showColorPicker(v);
            }
        }
    }

}
