/*
 * Parcelable creator for EditorMode: each instance is rebuilt by EditorMode's Parcel constructor,
 * and arrays come back filled with nulls.
 */
package com.norvenia.photwo.model;

import android.os.Parcel;
import android.os.Parcelable;

final class EditorModeCreator implements Parcelable.Creator<EditorMode> {

    @Override
    public EditorMode createFromParcel(Parcel in) {
        return new EditorMode(in);
    }

    @Override
    public EditorMode[] newArray(int size) {
        return new EditorMode[size];
    }
}
