/*
 * Handles a tap in the sticker grid. When a group is selected, the uri at the tapped position is
 * passed with that group to the activity's onUriChosen. Taps before any group is shown, or on a
 * position with no uri, do nothing.
 */
package com.norvenia.photwo.fragments;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.norvenia.photwo.SticksCollection;

class StickerItemClickListener implements AdapterView.OnItemClickListener {

    final StickersCollectionFragment fragment;

    StickerItemClickListener(StickersCollectionFragment stickersCollectionFragment) {
        fragment = stickersCollectionFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.selected != null) {
            Uri uri = (Uri) fragment.adapter.getItem(position);

            if (uri != null) {
                ((SticksCollection) fragment.getActivity()).onUriChosen(uri, fragment.selected);
            }
        }
    }

}
