/*
 * Feeds every touch on the date pager to the tap detector and returns false, so the pager still
 * receives the events and swipes keep working.
 */
package com.norvenia.photwo.fragments;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class PageTouchListener implements View.OnTouchListener {

    final GridStripFragment fragment;
    final GestureDetector gestureDetector;

    PageTouchListener(GridStripFragment fragment, GestureDetector gestureDetector) {
        this.fragment = fragment;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }
}
