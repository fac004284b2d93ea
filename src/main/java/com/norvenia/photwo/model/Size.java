/*
 * A width and height pair that parcels as two ints, width first, and converts to and from text of
 * the form "WxH".
 */
package com.norvenia.photwo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Size implements Parcelable {
    
    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Splits at the first "x": "640x480" gives Size(640, 480). Null or empty text returns null,
     * and text with no "x" or with a non-number part throws inside the try, which also returns
     * null.
     */
    public static Size fromString(String specification){
        if (!TextUtils.isEmpty(specification)) {
            try {
                int xIndex = specification.indexOf("x");
                return new Size(
                        Integer.valueOf(specification.substring(0, xIndex)),
                        Integer.valueOf(specification.substring(xIndex + 1)));
            }
            catch (Throwable t){
                t.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order as writeToParcel writes, width then height.
     */
    public void readFromParcel(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

    public static final Parcelable.Creator<Size> CREATOR = new SizeCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public int width;
    public int height;

    @Override
    public boolean equals(Object o) {
        if (o instanceof Size) {
            Size s = (Size) o;
            return width == s.width && height == s.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For example, Size(2, 3) hashes to 2 * 32713 + 3 = 65429.
        return width * 32713 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
