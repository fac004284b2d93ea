// Stand-in for Google Play services' SafeParcelWriter: fields written as id/size headers.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A header is one int: the size in the high 16 bits and the field id in the low 16 bits. When the
 * high bits are all set, the size follows as a second int. The whole object is wrapped in a field
 * with id {@link SafeParcelReader#OBJECT_HEADER}.
 */
public class SafeParcelWriter {

    private static int beginVariable(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Opens the object header; returns the start to hand to {@link #finishObjectHeader(Parcel, int)}. */
    public static int beginObjectHeader(Parcel parcel) {
        return beginVariable(parcel, SafeParcelReader.OBJECT_HEADER);
    }

    /** Closes a header opened at start by writing the size of what followed it. */
    public static void finishObjectHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        parcel.writeInt(4 << 16 | id);
        parcel.writeInt(value);
    }

    /** A null value is written as an empty field when writeNull is set, else left out. */
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                parcel.writeInt(id);
            }
            return;
        }
        int start = beginVariable(parcel, id);
        value.writeToParcel(parcel, flags);
        finishObjectHeader(parcel, start);
    }
}
