package com.norvenia.stickers.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of a sticker: Visible, or Focused and Transformed, which both count as hidden. The
 * ordinal is parceled, so the order of the constants must stay as it is.
 */
public enum StickerState implements Parcelable {
    Visible, Focused, Transformed;

    public static final Parcelable.Creator<StickerState> CREATOR = new StickerStateCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the index is written. A new state goes at the end, or parceled values read back as
        // a different state.
        dest.writeInt(ordinal());
    }
}
