/*
 * Row tag holder that keeps a grid row's image view, so recycled rows skip the lookup.
 */
package com.norvenia.photwo.fragments;

import android.widget.ImageView;

class PhotoGridHolder {

    final PhotoGridAdapter owner;
    ImageView image;

    PhotoGridHolder(PhotoGridAdapter gridAdapter) {
        super();
        owner = gridAdapter;
    }

}
