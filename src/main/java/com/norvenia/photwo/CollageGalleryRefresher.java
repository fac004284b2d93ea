/*
 * Runnable that asks the gallery activity to rebuild its options menu each time it runs.
 */
package com.norvenia.photwo;

class CollageGalleryRefresher implements Runnable {
    final CollageGallery gallery;

    CollageGalleryRefresher(CollageGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void run() {
        gallery.supportInvalidateOptionsMenu();
    }
}
