/*
 * Applies the palette cached for the uri to the view once Picasso has loaded the image into it,
 * and ignores load errors.
 */
package com.norvenia.photwo.fragments;

import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.norvenia.photwo.utils.PaletteCache;

final class PaletteLoadCallback implements Callback {

    final Uri uri;
    final ImageView imageView;

    PaletteLoadCallback(Uri uri, ImageView view) {
        this.uri = uri;
        this.imageView = view;
    }

    @Override
    public void onSuccess() {
        PaletteCache.applyPalette(uri, imageView);
    }

    @Override
    public void onError() {
    }
}
