/*
 * Holds the editor's current mode together with an int of bit flags, and writes both to a Parcel
 * as two ints: the mode's ordinal first, then the flags. The four is*Mode methods each test one
 * bit (0x1, 0x2, 0x4, 0x8), while matchesFlags compares the whole flag word at once.
 */
package com.norvenia.photwo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EditorMode implements Parcelable {

    private Mode mode = Mode.NONE;

    private int flags;

    public EditorMode() {
    }

    EditorMode(Parcel in) {
        // Reads the ordinal that writeToParcel wrote first; an ordinal outside the enum's range
        // throws ArrayIndexOutOfBoundsException.
        mode = Mode.values()[in.readInt()];
        flags = in.readInt();
    }

    private boolean hasFlags(int mask) {
        // True only when every bit of the mask is set, so extra bits in flags do not matter.
        return (flags & mask) == mask;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Exact comparison of the whole word, unlike the is*Mode tests: with flags 0x3,
     * matchesFlags(0x1) is false while isCropMode() is true.
     */
    public boolean matchesFlags(int flags) {
        return this.flags == flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean isCropMode() {
        return hasFlags(0x1);
    }

    public boolean isPerspectiveMode() {
        return hasFlags(0x2);
    }

    public boolean isFrameSwitchMode() {
        return hasFlags(0x4);
    }

    public boolean isOpacityMode() {
        return hasFlags(0x8);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EditorMode)) return false;

        EditorMode that = (EditorMode) o;

        if (flags != that.flags) return false;
        if (mode != that.mode) return false;

        return true;
    }


    @Override
    public int hashCode() {
        return 31 * (mode != null ? mode.hashCode() : 0) + flags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public EditorMode copy() {
        EditorMode that = new EditorMode();
        that.setMode(this.getMode());
        that.setFlags(flags);
        return that;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stored as an ordinal, so reordering the Mode constants changes what parceled data
        // decodes to.
        dest.writeInt(mode.ordinal());
        dest.writeInt(this.flags);
    }

    public static final Creator<EditorMode> CREATOR = new EditorModeCreator();

    public enum Mode {

        NONE,

        BACKGROUND,

        FOREGROUND,

        TEXT,
    }

}
