package com.norvenia.photwo.fragments;

import android.view.View;

import com.norvenia.photwo.SticksCollection;

/**
 * Has the activity download the whole uri list of the selected collection, with no sticker chosen.
 */
class ApplyClickListener implements View.OnClickListener {

    final StickersCollectionFragment fragment;

    ApplyClickListener(StickersCollectionFragment stickersCollectionFragment) {
        fragment = stickersCollectionFragment;
    }

    @Override
    public void onClick(View v) {
        // Clicks that come before the first load are ignored.
        if (fragment.selected != null) {
            ((SticksCollection) fragment.getActivity()).loadImages(fragment.selected.uris, null);
        }
    }

}
