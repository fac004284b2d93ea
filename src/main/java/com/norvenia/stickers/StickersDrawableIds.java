/*
 * Holds compile-time int constants named for focus borders, a perspective edit icon and a launcher
 * icon.
 */
package com.norvenia.stickers;

public final class StickersDrawableIds {
    public static final int edit_perspective=0x7f0200c1;
    public static final int focus_border=0x7f0200c3;
    public static final int focus_border_active_corner=0x7f0200c4;
    public static final int ic_launcher=0x7f020127;
    public static final int simple_focus_frame=0x7f02015a;
}
