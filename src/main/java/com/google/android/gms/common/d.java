package com.google.android.gms.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.a_2;
import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.common.internal.safeparcel.zza$zza;

public class d implements Parcelable.Creator {
    public d() {
    }

    /**
     * Writes fields 1 to 3 inside a header that is opened first and closed at the end; the ids
     * must match the cases in the reader below.
     */
    static void a(ConnectionResult result, Parcel parcel, int flags) {
        int start = a_2.a(parcel);
        a_2.a(parcel, 1, result.b);
        a_2.a(parcel, 2, result.a());
        a_2.a(parcel, 3, result.b(), flags, false);
        a_2.a(parcel, start);
    }

    public ConnectionResult a(Parcel parcel) {
        int end = zza.b(parcel);
        int firstCode = 0;
        int secondCode = 0;
        PendingIntent intent = null;

        // Reads headers until the recorded end, taking each field by its id. Unknown ids are
        // skipped, so writers with extra fields can still be read.
        while(parcel.dataPosition() < end) {
            int header = zza.a(parcel);
            switch(zza.a(header)) {
                case 1:
                    firstCode = zza.d(parcel, header);
                    break;
                case 2:
                    secondCode = zza.d(parcel, header);
                    break;
                case 3:
                    intent = zza.a(parcel, header, PendingIntent.CREATOR);
                    break;
                default:
                    zza.b(parcel, header);
            }
        }

        // Finishing past the end means a field read beyond its declared size, so the parcel is
        // rejected instead of being trusted.
        if(parcel.dataPosition() != end) {
            throw new zza$zza("Overread allowed size end=" + end, parcel);
        } else {
            // A field missing from the parcel keeps its default: zero for the codes and null for
            // the intent.
            return new ConnectionResult(firstCode, secondCode, intent);
        }
    }

    public ConnectionResult[] a(int size) {
        return new ConnectionResult[size];
    }

    public Object createFromParcel(Parcel parcel) {
        return this.a(parcel);
    }

    public Object[] newArray(int size) {
        return this.a(size);
    }
}
