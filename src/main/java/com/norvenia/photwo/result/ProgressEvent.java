package com.norvenia.photwo.result;

/**
 * Immutable progress report; all three fields are final and set once.
 */
public class ProgressEvent {
    public final int position, size;
    public final String name;

    public ProgressEvent(int position, int size, String name) {
        this.position = position;
        this.size = size;
        this.name = name;
    }
}
