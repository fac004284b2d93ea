/*
 * Forwards each non-null click to CollageGallery.handleMenuItem by view id, so one listener serves
 * several buttons.
 */
package com.norvenia.photwo;

import android.view.View;

class CollageGalleryClickListener implements View.OnClickListener {
    final CollageGallery gallery;

    CollageGalleryClickListener(CollageGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        gallery.handleMenuItem(v.getId());
    }
}
