/*
 * Parcelable creator for TwoImage: each instance is rebuilt by TwoImage's Parcel constructor, and
 * arrays come back filled with nulls.
 */
package com.norvenia.photwo.model;

import android.os.Parcel;
import android.os.Parcelable;

final class TwoImageCreator implements Parcelable.Creator<TwoImage> {

    @Override
    public TwoImage createFromParcel(Parcel in) {
        return new TwoImage(in);
    }

    @Override
    public TwoImage[] newArray(int size) {
        return new TwoImage[size];
    }
}
