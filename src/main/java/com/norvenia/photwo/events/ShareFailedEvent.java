/*
 * Pairs a list of ShareImage objects with a message string, both kept by reference in public final
 * fields.
 */
package com.norvenia.photwo.events;

import com.norvenia.photwo.model.ShareImage;

import java.util.ArrayList;

public class ShareFailedEvent {

    public final ArrayList<ShareImage> images;
    public final String message;

    public ShareFailedEvent(ArrayList<ShareImage> images, String message) {
        this.images = images;
        this.message = message;
    }
}
