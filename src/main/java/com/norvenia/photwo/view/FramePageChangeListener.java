/*
 * Forwards ViewPager paging events to a FrameSwitcherView. Each scroll tick goes to
 * handlePageScroll, scroll state changes go into its scrollState field, and each selection sets
 * frameChangePending. It remembers the last scroll position and offset, so a selection that
 * arrives without a nonzero offset is still passed to handlePageScroll.
 */
package com.norvenia.photwo.view;

import android.support.v4.view.ViewPager;

class FramePageChangeListener implements ViewPager.OnPageChangeListener {

    final FrameSwitcherView frameSwitcher;
    int lastPosition;
    float lastPositionOffset;

    FramePageChangeListener(FrameSwitcherView frameSwitcher) {
        this.frameSwitcher = frameSwitcher;
    }

    @Override
    public void onPageSelected(int position) {
        frameSwitcher.frameChangePending = true;
        if (lastPositionOffset == 0f) {
            // no scroll offset was seen; report the selection with a tiny offset
            // so the view still handles the page change
            frameSwitcher.handlePageScroll(position, 0.0000001f);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        frameSwitcher.handlePageScroll(position, positionOffset);
        lastPosition = position;
        lastPositionOffset = positionOffset;
    }

    @Override
    public void onPageScrollStateChanged(int index) {
        frameSwitcher.scrollState = index;
    }
}
