/*
 * Keeps the date pager in step with the list while the user scrolls, taking the group at the top
 * of the list and asking the fragment to show its page.
 */
package com.norvenia.photwo.fragments;

import android.view.View;
import android.widget.AbsListView;

import com.norvenia.photwo.loaders.GroupItem;

class GridScrollListener implements AbsListView.OnScrollListener {

    final GridStripFragment fragment;

    GridScrollListener(GridStripFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Calls are ignored while the list is idle and for 1500 ms after scrollToDate, so a scroll
        // started by the pager does not push the pager back.
        if (fragment.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            || System.currentTimeMillis() - fragment.lastScrollTime < 1500) {
            return;
        }

        if (fragment.adapter == null) {
            return;
        }

        boolean inside;

        // when the first row's strip has scrolled above the top, follow the next group
        View child = fragment.photoList.getChildAt(0);
        if (child != null) {
            int listTop = ((DateCursorAdapter)fragment.adapter).getListTop(child);
            // Once the strip's top plus the row's top falls below zero, the strip has left the
            // screen and the next group counts as current. Example: strip top 40 and row top -60
            // give -20, so firstVisibleItem moves on by one.
            if (listTop < 0) {
                inside = true;
            } else {
                child.getHitRect(fragment.hitRect);
                inside = listTop + fragment.hitRect.top >= 0;
            }
        } else {
            inside = true;
        }

        if (!inside) {
            ++firstVisibleItem;
        }

        GroupItem groupItem = ((DateCursorAdapter)fragment.adapter).getGroup(firstVisibleItem);

        if (groupItem != null) {
            fragment.selectPageForRange(groupItem.range);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        fragment.scrollState = scrollState;
    }
}
