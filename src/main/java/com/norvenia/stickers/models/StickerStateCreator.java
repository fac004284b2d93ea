/*
 * Package-private Parcelable creator that turns a parceled int back into a StickerState by
 * indexing the enum's declared constants.
 */
package com.norvenia.stickers.models;

import android.os.Parcel;
import android.os.Parcelable;

/*package*/ final class StickerStateCreator implements Parcelable.Creator<StickerState> {
    public StickerState readStickerState(Parcel in) {
        final StickerState[] values = StickerState.values();
        // Reading relies on the writer storing the ordinal, so reordering the StickerState
        // constants changes which state an already written int maps to.
        return values[in.readInt()];
    }

    public StickerState[] newStateArray(int size) {
        return new StickerState[size];
    }


    @Override
    public StickerState createFromParcel(Parcel in) {
        return readStickerState(in);
    }

    @Override
    public StickerState[] newArray(int size) {
        return newStateArray(size);
    }
}
