/*
 * Keeps CollageGallery's pages in step with its ViewPager. While the pager scrolls, the page at
 * position and the page after it get swipe offsets, and any that isn't the current item has its
 * zoom reset. When a page is selected, its TwoImage goes to the gallery, the menu is rebuilt and
 * onGalleryReady runs. Scroll state changes are ignored.
 */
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
     * The page at position and the one after it both see the scroll offset. A page that is not
     * current has its zoom reset.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With no adapter yet, scroll callbacks do nothing.
        if (gallery.pagerAdapter != null) {
            final int currentIndex = gallery.pager.getCurrentItem();
            final CollageItemFragment page = gallery.pagerAdapter.getFragment(position);
            if (page != null) {
                page.setSwipeOffset(positionOffset, positionOffsetPixels);
                if (position != currentIndex) {
                    page.resetZoom();
                }
            }

            final CollageItemFragment nextPage = gallery.pagerAdapter.getFragment(position + 1);
            if (nextPage != null) {
                // The next page's offset is shifted by one page. With positionOffset 0.3, the page
                // at position gets 0.3 and the next gets -0.7. Both get the same pixel value.
                nextPage.setSwipeOffset(positionOffset - 1, positionOffsetPixels);
                if (position + 1 != currentIndex) {
                    nextPage.resetZoom();
                }
            }
        }
    }

    @Override
    public void onPageSelected(final int position) {
        TwoImage image;
        try {
            // The current item is read from the pager, not the position argument. Any exception,
            // including a null pagerAdapter, leaves image null, and the three calls below still
            // run.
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
    public void onPageScrollStateChanged(int state) {

    }
}
