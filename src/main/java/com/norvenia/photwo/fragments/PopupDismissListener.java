/*
 * Click listener that hides the text stickers fragment's current popup, whatever view it is
 * attached to.
 */
package com.norvenia.photwo.fragments;

import android.view.View;

class PopupDismissListener implements View.OnClickListener {

    final TextStickersFragment fragment;

    PopupDismissListener(TextStickersFragment textStickersFragment) {
        fragment = textStickersFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hidePopup();
    }

}
