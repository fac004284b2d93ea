package com.norvenia.stickers;

import android.os.SystemClock;
import android.view.MotionEvent;

/** Builds touch events for the tests. */
public final class Touch {

    /** One event at the current time; xy holds x, y for each finger down. */
    public static MotionEvent event(int action, float... xy) {
        // Two values per finger. An odd last value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids run 0..count-1, so each pointer's id equals its index.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. Precision 1 keeps the coordinates as given. The
        // trailing zeros are device, edge flags, source and flags.
        return MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
