// Stand-in for an external motion-tracking library's listener type: a marker, as the project declares no callbacks on it.
package com.motion.tracking;

public interface MotionTrackerListener {
}
