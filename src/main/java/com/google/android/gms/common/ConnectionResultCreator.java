/*
 * Reads and writes a ConnectionResult in the SafeParcel layout. The layout is a header holding the
 * object's size, then field 1 for the version code, field 2 for the error code and field 3 for the
 * resolution PendingIntent, each tagged by its id. writeToParcel and readConnectionResult must
 * agree on those ids, and the Parcelable.Creator methods forward to the typed reader and array
 * maker.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class ConnectionResultCreator implements Parcelable.Creator {
    public ConnectionResultCreator() {
    }

    static void writeToParcel(ConnectionResult result, Parcel parcel, int flags) {
        // beginObjectHeader gives the start whose size finishObjectHeader fills in once the fields
        // are written, so the two calls must bracket every field.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, result.versionCode);
        SafeParcelWriter.writeInt(parcel, 2, result.getErrorCode());
        // With the final false, a null resolution writes no field 3, and the reader keeps its null
        // default.
        SafeParcelWriter.writeParcelable(parcel, 3, result.getResolution(), flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public ConnectionResult readConnectionResult(Parcel parcel) {
        // end is the position just past this object's fields, taken from its header.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        int statusCode = 0;
        PendingIntent intent = null;

        // Fields may come in any order. An unknown id is skipped by its recorded size, and a
        // missing field leaves its default of 0 or null.
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    statusCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    intent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // Stopping past end means a field's length disagreed with the object size, so parsing
        // fails rather than building a result from bytes beyond this object.
        if(parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        } else {
            return new ConnectionResult(versionCode, statusCode, intent);
        }
    }

    public ConnectionResult[] newConnectionResultArray(int size) {
        return new ConnectionResult[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.readConnectionResult(parcel);
    }

    public Object[] newArray(int size) {
        return this.newConnectionResultArray(size);
    }
}
