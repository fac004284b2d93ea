// Stand-in for an external motion-tracking library: there is no tracking device, so it keeps its listeners and reports nothing.
package com.motion.tracking;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MotionTracker {
    private final List<MotionTrackerListener> listeners = new ArrayList<MotionTrackerListener>();

    private MotionTracker() {
    }

    public static MotionTracker create(Activity activity) {
        return new MotionTracker();
    }

    public void addListener(MotionTrackerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MotionTrackerListener listener) {
        listeners.remove(listener);
    }
}
