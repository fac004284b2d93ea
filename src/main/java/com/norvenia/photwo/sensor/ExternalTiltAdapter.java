/*
 * Holds the tilt sensor and listener for the external motion tracker. It declares no methods of
 * its own.
 */
package com.norvenia.photwo.sensor;

class ExternalTiltAdapter implements com.motion.tracking.MotionTrackerListener {
    final TiltSensor owner;
    final TiltListener listener;

    ExternalTiltAdapter(TiltSensor owner, TiltListener listener) {
        this.owner = owner;
        this.listener = listener;
    }
}
