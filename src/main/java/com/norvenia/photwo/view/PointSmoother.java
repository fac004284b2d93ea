/*
 * Moving average of the last size points. It keeps a ring buffer plus a running sum, so adding a
 * point and reading the average both cost constant time.
 */
package com.norvenia.photwo.view;

import android.graphics.PointF;

public class PointSmoother {
    final TwoImageStickersView view;
    private PointF sum = new PointF(0, 0);
    private PointF[] history;
    private int size;
    private PointF average = new PointF(0, 0);
    private int index = 0;

    public PointSmoother(TwoImageStickersView view, int size) {
        this.view = view;
        this.size = size;
        history = new PointF[size];
        for (int i = 0; i < size; i++) {
            history[i] = new PointF(0, 0);
        }
    }

    /**
     * Divides by size even before the buffer fills, because empty slots count as (0, 0). With size
     * 3 and one point (6, 3), the average is (2, 1). The same PointF is returned on every call.
     */
    public PointF getAverage() {
        average.set(sum.x / size, sum.y / size);
        return average;
    }

    public void addPoint(float x, float y) {
        // Subtracts the slot about to be overwritten before adding the new point, which keeps sum
        // equal to the total of the history.
        sum.offset(-history[index].x, -history[index].y);
        history[index].set(x, y);
        sum.offset(x, y);
        index++;
        if (index == size) {
            index = 0;
        }
    }
}
