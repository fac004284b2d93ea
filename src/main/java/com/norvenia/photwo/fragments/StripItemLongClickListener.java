/*
 * Enters selection mode on a long press of a strip thumbnail without selecting the item, and
 * returns false so the press is not marked as consumed.
 */
package com.norvenia.photwo.fragments;

import android.view.View;

import it.sephiroth.android.library.widget.AdapterView;

class StripItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final GridStripFragment fragment;

    StripItemLongClickListener(GridStripFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                     int position,
                     long id) {
        fragment.setSelectionMode(true);
        return false;
    }
}
