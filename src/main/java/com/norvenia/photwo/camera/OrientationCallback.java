package com.norvenia.photwo.camera;

/**
 * Implement this interface to get notified about device orientation change.
 */
public interface OrientationCallback {
    /**
     * deviceOrientation holds raw sensor degrees. previous and current hold 0, 90, 180 or 270.
     */
    void onRotationChanged(int deviceOrientation, int previous, int current);

    void onOrientationChanged(int orientation);
}
