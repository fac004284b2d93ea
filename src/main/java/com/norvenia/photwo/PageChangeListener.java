package com.norvenia.photwo;

import android.support.v4.view.ViewPager;

import com.norvenia.photwo.fragments.CollageItemFragment;
import com.norvenia.photwo.model.TwoImage;

// page change callbacks of the collage pager
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final CollageGallery gallery;

    PageChangeListener(CollageGallery gallery) {
        this.gallery = gallery;
    }

    /**
     * Position i and the page i+1 both see the scroll offset. A page that is not current has its
     * zoom reset.
     */
    @Override
    public void onPageScrolled(int i, float v, int i2) {
        if (gallery.pagerAdapter != null) {
            final int currentIndex = gallery.pager.getCurrentItem();
            final CollageItemFragment callback = gallery.pagerAdapter.getFragment(i);
            if (callback != null) {
                callback.onZoomChanged(v, i2);
                if (i != currentIndex) {
                    callback.resetZoom();
                }
            }

            final CollageItemFragment callback2  = gallery.pagerAdapter.getFragment(i + 1);
            if (callback2 != null) {
                // The next page gets the offset shifted by one, so it goes from -1 to 0 as it
                // slides in.
                callback2.onZoomChanged(v - 1, i2);
                if (i + 1 != currentIndex) {
                    callback2.resetZoom();
                }
            }
        }
    }

    @Override
    public void onPageSelected(final int i) {
        TwoImage image;
        try {
            // Any failure looking up the page leaves the gallery with a null image instead of
            // crashing.
            image = gallery.pagerAdapter.getTwoImage(gallery.pager.getCurrentItem());
        } catch (Exception e) {
            image = null;
            e.printStackTrace();
        }
        gallery.setTwoImage(image);
        gallery.supportInvalidateOptionsMenu();
        gallery.onGalleryReady();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
