package com.norvenia.photwo.events;

import com.norvenia.photwo.model.ShareImage;

import java.util.ArrayList;

/**
 * Keeps the list by reference; message is stored as given.
 */
public class ShareCompleteEvent {
    public final ArrayList<ShareImage> images;
    public final String message;


    public ShareCompleteEvent(ArrayList<ShareImage> images, String message) {
        this.images = images;
        this.message = message;
    }
}
