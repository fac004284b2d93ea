package com.norvenia.photwo.events;

import com.norvenia.photwo.model.ShareImage;

import java.util.ArrayList;

/**
 * Keeps the list by reference; position is stored without a range check.
 */
public class PostingEvent {

    public final ArrayList<ShareImage> images;
    public final int position;

    public PostingEvent(ArrayList<ShareImage> images, int position) {
        this.images = images;
        this.position = position;
    }
}
