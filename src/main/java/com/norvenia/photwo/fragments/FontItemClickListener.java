/*
 * Handles a tap in the font list by moving the adapter's highlight and, if a text sticker has
 * focus, switching its typeface, repainting the view and notifying the fragment of the change.
 */
package com.norvenia.photwo.fragments;

import android.view.View;

import com.norvenia.stickers.controls.TextSticker;

import it.sephiroth.android.library.widget.AdapterView;

class FontItemClickListener implements AdapterView.OnItemClickListener {

    final TextStickersFragment fragment;
    final FontAdapter adapter;

    FontItemClickListener(TextStickersFragment textStickersFragment, FontAdapter fontAdapter) {
        fragment = textStickersFragment;
        adapter = fontAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is a font id because FontAdapter returns font ids from getItemId.
        int fontId = (int) id;
        adapter.setSelectedFontId(fontId);
        adapter.notifyDataSetChanged();

        TextSticker sticker = fragment.getFocusedTextSticker();

        if (sticker != null) {
            sticker.setTypefaceId(fontId);

            if (fragment.getStickersView() != null) fragment.getStickersView().invalidate();

            fragment.notifyConfirm();
        }
    }

}
