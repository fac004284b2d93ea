/*
 * Carries a maximum, a progress value and a name; the constructor stores them without checking
 * their range.
 */
package com.norvenia.photwo.events;

public class ProgressEvent {
    public final int max, progress;
    public final String name;

    public ProgressEvent(int max, int progress, String name) {
        this.max = max;
        this.progress = progress;
        this.name = name;
    }
}
