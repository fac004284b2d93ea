/*
 * Turns a tap on the date pager into a one-page step.
 */
package com.norvenia.photwo.fragments;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PageTapListener extends GestureDetector.SimpleOnGestureListener {

    final GridStripFragment fragment;

    PageTapListener(GridStripFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int width = fragment.datePager.getWidth();
        if (width > 0) {
            // a tap in the left or right third moves one page that way
            double x = e.getX();
            // The tap's x is scaled into thirds of the width. For width 300, x 250 gives
            // floor(2.5) - 1 = 1, one page right; x 50 gives -1; the middle third gives 0 and no
            // move.
            x *= 3;
            x /= width;
            x = Math.floor(x);
            int shift = (int)x - 1;
            int dest = fragment.datePager.getCurrentItem() + shift;
            // Steps that would leave the page range are dropped.
            if (shift != 0 && dest >= 0 && fragment.dateAdapter != null
                && dest < fragment.dateAdapter.getCount()) {
                fragment.datePager.setCurrentItem(dest);
            }
        }
        return false;
    }
}
