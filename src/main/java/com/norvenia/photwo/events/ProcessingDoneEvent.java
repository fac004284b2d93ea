/*
 * Pairs a TwoImage with a path string in public final fields set by the constructor.
 */
package com.norvenia.photwo.events;

import com.norvenia.photwo.model.TwoImage;

public class ProcessingDoneEvent {
    public final TwoImage image;
    public final String path;

    public ProcessingDoneEvent(TwoImage image, String path) {
        this.image = image;
        this.path = path;
    }
}
