/*
 * Holds compile-time int constants named for the shadow drawables of cropped images, images and
 * text.
 */
package com.norvenia.stickers;

public final class ShadowDrawableIds {
    public static final int stickers_cropped_image_draw_shadow=0x7f08000e;
    public static final int stickers_image_draw_shadow=0x7f08000f;
    public static final int stickers_text_draw_shadow=0x7f080010;
}
