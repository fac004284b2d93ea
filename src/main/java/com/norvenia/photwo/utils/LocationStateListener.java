package com.norvenia.photwo.utils;

/**
 * Told by LocationProvider when the first location arrives and when location becomes available
 * or unavailable.
 */
public interface LocationStateListener {
    /**
     * The first fix after enabling, while no location was held.
     */
    void onReady();

    void onChanged(boolean available);
}
