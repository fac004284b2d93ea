package com.norvenia.photwo.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Hands a gesture that starts inside bounds (in the parent's coordinates) to the view, with the
 * event moved into the view's own coordinates, so the view sees where the finger really is even
 * outside its edges. The gesture stays with the view until it ends.
 */
public class ExpandedTouchDelegate extends TouchDelegate {
    private final Rect bounds;
    private final View delegateView;
    private boolean delegating;

    public ExpandedTouchDelegate(Rect bounds, View delegateView) {
        super(bounds, delegateView);
        this.bounds = bounds;
        this.delegateView = delegateView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Between down and up the choice made on ACTION_DOWN holds.
        boolean send = delegating;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a gesture that starts inside bounds is taken.
                delegating = bounds.contains((int) event.getX(), (int) event.getY());
                send = delegating;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The up or cancel is still sent, since send was read before this reset.
                delegating = false;
                break;
        }
        if (!send) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // The event moves into view coordinates: with the view at left 100, x 130 becomes 30.
        // Outside the view this goes negative.
        event.offsetLocation(-delegateView.getLeft(), -delegateView.getTop());
        boolean handled = delegateView.dispatchTouchEvent(event);
        // The same event object goes on to the parent, so its location is put back.
        event.setLocation(x, y);
        return handled;
    }
}
