package com.norvenia.photwo.events;

import com.norvenia.photwo.model.ShareImage;

import java.util.ArrayList;

/**
 * Keeps the list by reference; progress is stored without a range check.
 */
public class PostingEvent {

    public final ArrayList<ShareImage> images;
    public final int progress;

    public PostingEvent(ArrayList<ShareImage> images, int progress) {
        this.images = images;
        this.progress = progress;
    }
}
