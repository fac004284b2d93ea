/*
 * Wraps a list of ShareImage objects, held by reference in one public final field.
 */
package com.norvenia.photwo.events;

import com.norvenia.photwo.model.ShareImage;

import java.util.ArrayList;

public class PostedEvent {

    public final ArrayList<ShareImage> images;

    public PostedEvent(ArrayList<ShareImage> images) {
        this.images = images;
    }
}
