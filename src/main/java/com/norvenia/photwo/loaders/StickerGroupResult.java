/*
 * Holds the requested uris and selected uri, with error left null unless downloading failed or was
 * interrupted.
 */
package com.norvenia.photwo.loaders;

import android.net.Uri;

import java.util.ArrayList;

public class StickerGroupResult {
    public final Uri selectedUri;
    public final ArrayList<Uri> uris;
    public Throwable error;

    StickerGroupResult(ArrayList<Uri> uris, Uri selectedUri) {
        this.uris = uris;
        this.selectedUri = selectedUri;
    }

}
