/*
 * Animates a fling by stepping a Scroller in screen coordinates and feeding each step to the view
 * as a scroll. The constructor starts the fling bounded to 0..width and 0..height. Each run
 * converts the movement since the last step into image coordinates, calls onScroll, invalidates
 * and reposts itself until the scroller finishes or cancel forces it to.
 */
package com.norvenia.stickers.controls;

import android.content.Context;
import android.widget.Scroller;

class FlingRunnable implements Runnable {
    private Scroller scroller;
    private int lastX = 0;
    private int lastY = 0;

    final StickersImageView view;

    public FlingRunnable(StickersImageView view, Context context, int startX, int startY,
                         int width, int height, int velocityX, int velocityY) {
        this.view = view;
        scroller = new Scroller(context);
        scroller.fling(startX, startY, velocityX, velocityY, 0, width, 0, height);
        lastX = startX;
        lastY = startY;
    }

    public void cancel() {
        if (scroller != null) {
            scroller.forceFinished(true);
        }
    }

    @Override
    public void run() {
        if (scroller.isFinished()) {
            scroller = null;
            return;
        }

        if (scroller.computeScrollOffset()) {
            // Array elements are evaluated left to right, so the first two hold the previous
            // position before lastX and lastY take the current one.
            float[] values = new float[]{lastX, lastY, lastX = scroller.getCurrX(), lastY = scroller.getCurrY()};
            view.invertedMatrix.mapPoints(values);

            // Deltas are previous minus current in mapped units, e.g. a move from 100 to 120 that
            // maps one to one gives -20.
            float diffx = values[0] - values[2];
            float diffy = values[1] - values[3];

            view.onScroll(diffx, diffy);
            view.invalidate();
            view.postCompat(this);
        }
    }
}
