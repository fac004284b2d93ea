package com.norvenia.photwo.events;

import com.norvenia.photwo.model.TwoImage;

/**
 * Progress of a render: the status text and progress value for the result path being written.
 */
public class ProcessingProgressEvent {
    public final TwoImage image;
    /**
     * No check on progress; status may be null.
     */
    public final int progress;
    public final String status;
    public final String path;

    public ProcessingProgressEvent(TwoImage image, int progress, String status, String path) {
        this.image = image;
        this.progress = progress;
        this.status = status;
        this.path = path;
    }
}
