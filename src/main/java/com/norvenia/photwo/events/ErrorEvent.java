/*
 * Bundles a list of ShareImage objects with a Throwable, both kept by reference in public final
 * fields.
 */
package com.norvenia.photwo.events;

import com.norvenia.photwo.model.ShareImage;

import java.util.ArrayList;

public class ErrorEvent {
    public final ArrayList<ShareImage> images;
    public final Throwable error;

    public ErrorEvent(ArrayList<ShareImage> images, Throwable error) {
        this.images = images;
        this.error = error;
    }
}
