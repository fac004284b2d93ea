/*
 * Reacts to a new date page by scrolling the list to that date and restyling the pager titles.
 */
package com.norvenia.photwo.fragments;

import android.support.v4.view.ViewPager;
import android.widget.AbsListView;

import com.norvenia.photwo.loaders.DateGroup;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final GridStripFragment fragment;

    PageChangeListener(GridStripFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        if (fragment.dateAdapter == null) {
            return;
        }
        // The list is scrolled only when idle, so pages that GridScrollListener changes during a
        // list scroll do not pull the list back. The titles are restyled either way.
        if (fragment.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            && fragment.dateAdapter.getCount() > position) {
            DateGroup range = fragment.dateAdapter.getDate(position);
            fragment.scrollToDate(range);
        }
        fragment.dateAdapter.updateSelection(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
