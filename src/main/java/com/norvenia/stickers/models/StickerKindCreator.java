/*
 * Parcelable creator that restores a StickerKind from a parcel by reading one int and using it as
 * an index into the enum's constants.
 */
package com.norvenia.stickers.models;

import android.os.Parcel;
import android.os.Parcelable;

final class StickerKindCreator implements Parcelable.Creator<StickerKind> {
    public StickerKind readStickerKind(Parcel in) {
        final StickerKind[] values = StickerKind.values();
        // The int must be an ordinal written against the same enum order; a value outside 0 to
        // values().length - 1 throws ArrayIndexOutOfBoundsException.
        return values[in.readInt()];
    }


    public StickerKind[] newKindArray(int size) {
        return new StickerKind[size];
    }

    @Override
    public StickerKind createFromParcel(Parcel in) {
        return readStickerKind(in);
    }

    @Override
    public StickerKind[] newArray(int size) {
        return newKindArray(size);
    }
}
