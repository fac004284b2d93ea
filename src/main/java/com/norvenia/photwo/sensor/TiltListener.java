/*
 * Receives each tilt update; the state passed is a shared, reused object.
 */
package com.norvenia.photwo.sensor;

public interface TiltListener {
    void onTilt(TiltState state);
}
