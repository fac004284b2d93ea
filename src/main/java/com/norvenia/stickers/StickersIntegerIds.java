/*
 * Integer resource id that TypefaceManager reads as the default font position.
 */
package com.norvenia.stickers;

public final class StickersIntegerIds {
    public static final int default_typeface_pos=0x7f0c0005;
}
