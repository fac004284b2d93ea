package com.norvenia.photwo.result;

import com.norvenia.photwo.model.ShareImage;

import java.util.ArrayList;

/**
 * Keeps the list by reference, so later changes to it show here.
 */
public class ShareFailedEvent {

    public final ArrayList<ShareImage> images;
    public final String title;

    public ShareFailedEvent(ArrayList<ShareImage> images, String title) {
        this.images = images;
        this.title = title;
    }
}
