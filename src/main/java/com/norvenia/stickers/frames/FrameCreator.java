package com.norvenia.stickers.frames;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a Frame through its Parcel constructor, in the order writeToParcel writes it.
 */
final class FrameCreator implements Parcelable.Creator<Frame> {
    @Override
    public Frame createFromParcel(Parcel in) {
        return new Frame(in);
    }

    @Override
    public Frame[] newArray(int size) {
        // Entries start as null, and the caller fills them.
        return new Frame[size];
    }
}
