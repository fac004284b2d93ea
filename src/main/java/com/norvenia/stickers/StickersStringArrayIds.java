/*
 * String array resource id of the font asset file names that TypefaceManager loads.
 */
package com.norvenia.stickers;

public final class StickersStringArrayIds {
    public static final int asset_fonts=0x7f070000;
}
