/*
 * Parcelable creator for ShareImage: each instance is rebuilt by ShareImage's Parcel constructor,
 * and arrays come back filled with nulls.
 */
package com.norvenia.photwo.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ShareImageCreator implements Parcelable.Creator<ShareImage> {

    @Override
    public ShareImage createFromParcel(Parcel in) {
        return new ShareImage(in);
    }

    @Override
    public ShareImage[] newArray(int size) {
        return new ShareImage[size];
    }
}
