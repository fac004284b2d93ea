/*
 * When the clicked view is tagged with a StickItem, asks the host activity to show the grid for
 * that item. The host must be a SticksCollection, or the cast throws.
 */
package com.norvenia.photwo.fragments;

import android.view.View;

import com.norvenia.photwo.SticksCollection;
import com.norvenia.photwo.model.StickItem;

class StickClickListener implements View.OnClickListener {

    final SticksStripsFragment fragment;

    StickClickListener(SticksStripsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (view != null && view.getTag() instanceof StickItem) {
            StickItem stick = (StickItem) view.getTag();
            ((SticksCollection) fragment.getActivity()).showGrid(stick);
        }
    }
}
