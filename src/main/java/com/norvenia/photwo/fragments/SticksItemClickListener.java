package com.norvenia.photwo.fragments;

import android.net.Uri;
import android.view.View;

import com.norvenia.photwo.SticksCollection;

import it.sephiroth.android.library.widget.AdapterView;

/**
 * The item must be a Uri and the adapter a StickerStripAdapter, otherwise the casts throw.
 */
class SticksItemClickListener implements AdapterView.OnItemClickListener {

    final SticksStripsFragment fragment;

    SticksItemClickListener(SticksStripsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adaptAdapterView, View view, int i, long id) {
        Uri uri = (Uri) adaptAdapterView.getItemAtPosition(i);

        // Passes the strip's group along with the chosen uri.
        StickerStripAdapter strips = (StickerStripAdapter) adaptAdapterView.getAdapter();
        ((SticksCollection) fragment.getActivity()).onUriChosen(uri, strips.getGroup());
    }
}
