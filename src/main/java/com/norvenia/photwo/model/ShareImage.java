/*
 * Pairs a local image path with two remote URLs, one web and one direct, and parcels all three as
 * a single three-string array in the order local, web, direct. Equality and hashing look only at
 * the local path, so two instances for the same file compare equal even when their remote URLs
 * differ.
 */
package com.norvenia.photwo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareImage implements Parcelable {

    private String local;

    private String remoteWeb;
    private String remoteDirect;

    public ShareImage() {
    }

    public ShareImage(String path) {
        local = path;
    }

    /**
     * Copies all three fields; a null source leaves them all null.
     */
    public ShareImage(ShareImage that) {
        if(that != null) {
            local = that.local;
            remoteWeb = that.remoteWeb;
            remoteDirect = that.remoteDirect;
        }
    }

    public String getLocal() {
        return local;
    }

    public void setRemoteWeb(String webUrl) {
        remoteWeb = webUrl;
    }

    public String getRemoteWeb() {
        return remoteWeb;
    }

    public void setRemoteDirect(String directUrl) {
        remoteDirect = directUrl;
    }

    public String getRemoteDirect() {
        return remoteDirect;
    }

    /**
     * Both URLs must be non-null and non-empty; one of them alone is not enough.
     */
    public boolean hasRemoteUrls(){
        return remoteDirect != null && remoteWeb != null
                && remoteDirect.length() > 0 && remoteWeb.length() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    ShareImage(Parcel in) {
        // The array length and slot order must match what writeToParcel writes, since
        // readStringArray fills the given array by position.
        String[] data = new String[3];
        in.readStringArray(data);

        local = data[0];
        remoteWeb = data[1];
        remoteDirect = data[2];
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(new String[]{local, remoteWeb, remoteDirect});
    }

    public static final Parcelable.Creator<ShareImage> CREATOR = new ShareImageCreator();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShareImage)) return false;

        ShareImage that = (ShareImage) o;

        // The remote URLs are left out of the comparison on purpose, which keeps equals in step
        // with hashCode.
        if (local != null ? !local.equals(that.local) : that.local != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return local != null ? local.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ShareImage{" +
                "local='" + local + '\'' +
                ", remoteWeb='" + remoteWeb + '\'' +
                ", remoteDirect='" + remoteDirect + '\'' +
                '}';
    }
}
