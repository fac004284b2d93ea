package com.norvenia.stickers.gesture;

/**
 * Receives the two-finger gesture callbacks from PinchDetector. Updates are delivered only after
 * onGestureStart has returned true.
 */
public interface GestureListener {
    /**
     * Callback when a two-finger gesture starts
     * @param transform pinchdetector instance
     * @return true if the gesture was accepted and further update events should be delivered
     */
    boolean onGestureStart(GestureTransform transform);

    /**
     * Callback when the gesture changes
     * @param transform pinchdetector instance
     * @return true if the update was applied and the current event becomes the new start state
     */
    boolean onGestureUpdate(GestureTransform transform);

    /**
     * Callback when the gesture ends
     * @param transform pinchdetector instance
     */
    void onGestureEnd(GestureTransform transform);
}
