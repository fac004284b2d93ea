package com.norvenia.photwo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Size through readFromParcel, in the order Size.writeToParcel writes.
 */
final class SizeCreator implements Parcelable.Creator<Size> {

    @Override
    public Size createFromParcel(Parcel in) {
        // Size is built empty, and all of its fields come from the parcel.
        Size size = new Size();
        size.readFromParcel(in);
        return size;
    }

    @Override
    public Size[] newArray(int size) {
        return new Size[size];
    }
}
