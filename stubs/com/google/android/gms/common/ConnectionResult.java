// Stand-in for Google Play services' ConnectionResult: a status code and its resolution intent, parcelled by the project's own ConnectionResultCreator.
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ConnectionResult implements Parcelable {

    public static final ConnectionResultCreator CREATOR = new ConnectionResultCreator();

    /** Version of the parcelled form; written as field 1 by ConnectionResultCreator. */
    final int versionCode;
    private final int statusCode;
    private final PendingIntent resolution;

    public ConnectionResult(int versionCode, int statusCode, PendingIntent resolution) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return statusCode;
    }

    public PendingIntent getResolution() {
        return resolution;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ConnectionResultCreator.writeToParcel(this, out, flags);
    }
}
