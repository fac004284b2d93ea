/*
 * Dimension resource ids; ScaleRotateDetector reads the edit icon size through
 * getResources().getDimension.
 */
package com.norvenia.stickers;

public final class StickersDimenIds {
    public static final int stickers_right_bottom_edit_icon_size=0x7f0a0047;
    public static final int stickers_shadow_delta=0x7f0a0048;
    public static final int stickers_shadow_radius=0x7f0a0049;
}
