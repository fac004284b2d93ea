package com.norvenia.photwo.view;

/**
 * Gets notified when the angle changes, in degrees as a float.
 */
public interface AngleChangeListener {

    public void onAngleChanged(float angle);
}
