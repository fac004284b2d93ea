package com.norvenia.photwo.events;

import com.norvenia.photwo.model.ShareImage;

import java.util.ArrayList;

/**
 * Keeps the list by reference; index is not checked against its size.
 */
public class ShareStartEvent {

    public final ArrayList<ShareImage> images;
    public final int index;

    public ShareStartEvent(ArrayList<ShareImage> images, int index) {
        this.images = images;
        this.index = index;
    }
}
