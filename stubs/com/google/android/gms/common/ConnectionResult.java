// Stand-in for Google Play services' ConnectionResult: a status code and its resolution intent, parcelled by the project's own d.
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ConnectionResult implements Parcelable {

    public static final d CREATOR = new d();

    /** Version of the parcelled form; written as field 1 by d. */
    final int b;
    private final int statusCode;
    private final PendingIntent resolution;

    public ConnectionResult(int versionCode, int statusCode, PendingIntent resolution) {
        this.b = versionCode;
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int a() {
        return statusCode;
    }

    public PendingIntent b() {
        return resolution;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        d.a(this, out, flags);
    }
}
