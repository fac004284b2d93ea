// Stand-in for Google Play services' SafeParcel ParseException (obfuscated zza$zza): a parcel that does not read back.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public class zza$zza extends RuntimeException {

    public zza$zza(String message, Parcel parcel) {
        super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
    }
}
