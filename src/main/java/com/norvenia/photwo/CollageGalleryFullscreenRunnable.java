/*
 * Wraps CollageGallery.enterFullscreen in a Runnable so it can be posted or delayed.
 */
package com.norvenia.photwo;

class CollageGalleryFullscreenRunnable implements Runnable {
    final CollageGallery gallery;

    CollageGalleryFullscreenRunnable(CollageGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void run() {
        gallery.enterFullscreen();
    }
}
