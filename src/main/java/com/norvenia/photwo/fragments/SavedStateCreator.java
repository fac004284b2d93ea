/*
 * Parcelable creator for AbsGridFragment.SavedState. It rebuilds an instance through the
 * SavedState parcel constructor and makes new, null-filled arrays of the requested size, both
 * through public helper methods.
 */
package com.norvenia.photwo.fragments;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvenia.photwo.fragments.AbsGridFragment.SavedState;

final class SavedStateCreator implements Parcelable.Creator<SavedState> {

    @Override
    public SavedState createFromParcel(Parcel parcel) {
        return createSavedState(parcel);
    }

    @Override
    public SavedState[] newArray(int size) {
        return newSavedStateArray(size);
    }

    public SavedState createSavedState(Parcel parcel) {
        return new SavedState(parcel);
    }

    public SavedState[] newSavedStateArray(int size) {
        return new SavedState[size];
    }

}
