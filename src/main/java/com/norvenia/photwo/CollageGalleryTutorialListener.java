/*
 * When the tutorial fires its action, this clears tutorialShowing, rebuilds the options menu, then
 * calls shareImage, in that order.
 */
package com.norvenia.photwo;

import com.norvenia.photwo.view.ActionListener;

class CollageGalleryTutorialListener implements ActionListener {
    final CollageGallery gallery;

    CollageGalleryTutorialListener(CollageGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onAction() {
        gallery.tutorialShowing = false;
        gallery.supportInvalidateOptionsMenu();
        gallery.shareImage();
    }
}
