package com.norvenia.photwo;

/**
 * Puts the gallery into fullscreen when run.
 */
class CollageGalleryRunnable implements Runnable {
    final CollageGallery gallery;

    CollageGalleryRunnable(CollageGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void run() {
        gallery.enterFullscreen();
    }
}
