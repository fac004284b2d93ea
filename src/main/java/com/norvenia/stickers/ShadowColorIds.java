/*
 * Holds one compile-time int constant named for the sticker shadow color.
 */
package com.norvenia.stickers;

public final class ShadowColorIds {
    public static final int stickers_shadow_color=0x7f090030;
}
