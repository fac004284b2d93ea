/*
 * Handles taps in a sticker strip list. It takes the uri at the tapped position and the group of
 * the strip adapter and passes both to the host activity, which must be a SticksCollection. The
 * list's adapter must be a StickerStripAdapter and its items Uri objects, or the casts throw.
 */
package com.norvenia.photwo.fragments;

import android.net.Uri;
import android.view.View;

import com.norvenia.photwo.SticksCollection;

import it.sephiroth.android.library.widget.AdapterView;

class SticksItemClickListener implements AdapterView.OnItemClickListener {

    final SticksStripsFragment fragment;

    SticksItemClickListener(SticksStripsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Uri uri = (Uri) parent.getItemAtPosition(position);

        StickerStripAdapter strips = (StickerStripAdapter) parent.getAdapter();
        ((SticksCollection) fragment.getActivity()).onUriChosen(uri, strips.getGroup());
    }
}
