package com.norvenia.photwo.model;

import android.content.Context;
import android.net.Uri;

import com.norvenia.photwo.utils.UriUtils;

import java.util.ArrayList;

/**
 * A sticker set as listed from sticker_collection_group: its name (also its uid), title string
 * and sticker uris. added means every sticker is on the device; local means the set ships with
 * the app. uri is the set's first sticker.
 */
public class StickItem {

    public final String groupName;

    /**
     * uid always equals groupName.
     */
    public final String uid;

    private final int titleResId;

    public final boolean added;

    public boolean local;

    public Uri uri;

    public final ArrayList<Uri> uris = new ArrayList<Uri>();

    public StickItem(String groupName, int titleResId, boolean loaded) {
        this.groupName = groupName;
        this.uid = groupName;
        this.titleResId = titleResId;
        // added is taken from the loaded argument and never changes.
        this.added = loaded;
    }

    public void addSticker(Uri sticker) {
        // Only the first sticker sets uri and local; later stickers only join uris.
        if (uri == null) {
            uri = sticker;
            local = UriUtils.isDecorUri(sticker);
        }
        uris.add(sticker);
    }

    /**
     * A title id of 0 falls back to the group name.
     */
    public String getTitle(Context context) {
        return titleResId != 0 ? context.getString(titleResId) : groupName;
    }

    public boolean isAdded() {
        return added;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StickItem)) return false;

        StickItem that = (StickItem) o;

        // Equality and the hash use only groupName, so two sets with the same name are equal
        // whatever their stickers.
        return groupName != null ? groupName.equals(that.groupName) : that.groupName == null;
    }

    @Override
    public int hashCode() {
        return groupName != null ? groupName.hashCode() : 0;
    }
}
