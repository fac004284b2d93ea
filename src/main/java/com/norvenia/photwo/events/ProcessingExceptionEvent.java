/*
 * Pairs a TwoImage with a Throwable, both stored as given in public final fields.
 */
package com.norvenia.photwo.events;

import com.norvenia.photwo.model.TwoImage;

public class ProcessingExceptionEvent {
    public final TwoImage image;
    public final Throwable error;

    public ProcessingExceptionEvent(TwoImage image, Throwable error) {
        this.image = image;
        this.error = error;
    }
}
