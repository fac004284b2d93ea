/*
 * A long press on a date title enters selection mode, then clicks the title so its click handler
 * selects the whole group.
 */
package com.norvenia.photwo.fragments;

import android.view.View;

class ThumbnailLongClickListener implements View.OnLongClickListener {

    final GridStripFragment fragment;


    ThumbnailLongClickListener(GridStripFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        fragment.setSelectionMode(true);
        v.performClick();
        return true;
    }
}
