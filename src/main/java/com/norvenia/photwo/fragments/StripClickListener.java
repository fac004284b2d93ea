package com.norvenia.photwo.fragments;

import android.view.View;

import com.norvenia.photwo.SticksCollection;
import com.norvenia.photwo.model.StickItem;

/**
 * Chooses the strip's own uri with its group; views without a StickItem tag are ignored.
 */
class StripClickListener implements View.OnClickListener {

    final SticksStripsFragment fragment;

    StripClickListener(SticksStripsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (view != null && view.getTag() instanceof StickItem) {
            StickItem strip = (StickItem) view.getTag();
            ((SticksCollection) fragment.getActivity()).onUriChosen(strip.uri, strip);
        }
    }
}
