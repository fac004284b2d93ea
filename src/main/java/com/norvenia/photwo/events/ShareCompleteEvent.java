package com.norvenia.photwo.events;

import com.norvenia.photwo.model.ShareImage;

import java.util.ArrayList;

/**
 * Keeps the list by reference; the link is stored as given.
 */
public class ShareCompleteEvent {
    public final ArrayList<ShareImage> images;
    public final String link;


    public ShareCompleteEvent(ArrayList<ShareImage> images, String link) {
        this.images = images;
        this.link = link;
    }
}
