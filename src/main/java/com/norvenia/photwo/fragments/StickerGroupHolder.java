/*
 * Row tag holder for a sticker group row, keeping its horizontal strip, title view and add button
 * for reuse.
 */
package com.norvenia.photwo.fragments;

import android.widget.TextView;

import it.sephiroth.android.library.widget.HListView;

class StickerGroupHolder {

    final StickerGroupAdapter owner;
    HListView list;
    TextView title;
    TextView button;

    StickerGroupHolder(StickerGroupAdapter owner) {
        super();
        this.owner = owner;
    }

}
