/*
 * Single shared, mutable holder of tilt offsets, depth and an active flag. getInstance resets
 * every field to fixed defaults before returning the same object.
 */
package com.norvenia.photwo.sensor;

public class TiltState {
    public float offsetX;
    public float offsetY;
    public float depth;
    public boolean active;

    private static TiltState instance = new TiltState();

    public static TiltState getInstance() {
        TiltState state = instance;
        state.active = true;
        state.offsetX = 100f;
        state.offsetY = 100f;
        state.depth = 100f;
        return state;
    }
}
