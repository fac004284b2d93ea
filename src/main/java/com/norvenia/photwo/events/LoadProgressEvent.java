package com.norvenia.photwo.events;

/**
 * Download progress of a sticker set: progress files done out of max.
 */
public class LoadProgressEvent {
    /**
     * No check that progress stays within max.
     */
    public final int max, progress;

    public LoadProgressEvent(int max, int progress) {
        this.max = max;
        this.progress = progress;
    }
}
