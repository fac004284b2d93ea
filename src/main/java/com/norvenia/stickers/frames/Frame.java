/*
 * Holds a frame description as an integer type plus a data string, parsed from and printed back to
 * the form "type|data", and passed between components as a Parcelable.
 */
package com.norvenia.stickers.frames;

import android.os.Parcel;
import android.os.Parcelable;

public class Frame implements Parcelable {
    public static final Parcelable.Creator<Frame> CREATOR = new FrameCreator();
    private int type;
    private String data;

    public Frame(String frame) {
        // Only the first "|" splits, and it must not be at index 0: "2|a|b" gives type 2 and data
        // "a|b", while a string with no "|" keeps type 0 and null data. A non-numeric prefix makes
        // Integer.valueOf throw NumberFormatException.
        if (frame != null && frame.indexOf("|") > 0) {
            int splitterPosition = frame.indexOf("|");
            type = Integer.valueOf(frame.substring(0, splitterPosition));
            data = frame.substring(splitterPosition + 1);
        }
    }

    /**
     * Reads in the same order writeToParcel writes: type, then data.
     */
    Frame(Parcel source) {
        type = source.readInt();
        data = source.readString();
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Frame)) return false;

        Frame frame = (Frame) o;

        if (type != frame.type) return false;
        if (data != null ? !data.equals(frame.data) : frame.data != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Null data prints as empty, so such a Frame prints as "0|", and parsing that back gives
        // data "" rather than null.
        return Integer.toString(type) + "|" + (data != null ? data : "");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(data);
    }
}
