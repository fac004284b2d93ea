/*
 * Feeds every touch event on the attached view to a GestureDetector and always returns false, so
 * the event is not consumed and the view's own touch handling still runs.
 */
package com.norvenia.photwo.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class FrameSwitcherTouchListener implements View.OnTouchListener {

    final FrameSwitcherView frameSwitcher;
    final GestureDetector gestureDetector;

    FrameSwitcherTouchListener(
            FrameSwitcherView frameSwitcher, GestureDetector gestureDetector) {
        this.frameSwitcher = frameSwitcher;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }
}
