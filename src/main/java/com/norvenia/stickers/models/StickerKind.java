package com.norvenia.stickers.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kind of a sticker. The ordinal is parceled and stored in the sticker.sticker_type column, so
 * the order of the constants must stay as it is.
 */
public enum StickerKind implements Parcelable {
    Text, Image, CropZone, CroppedImage;

    /**
     * Bundle key of the sticker kind.
     */
    public static final String EXTRA = "sticker_kind";

    public static final Parcelable.Creator<StickerKind> CREATOR = new StickerKindCreator();

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the index is written. A new constant must go at the end so that stored and parceled
        // numbers keep their meaning.
        dest.writeInt(ordinal());
    }
}
