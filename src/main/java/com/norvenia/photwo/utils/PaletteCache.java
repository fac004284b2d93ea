package com.norvenia.photwo.utils;

import android.net.Uri;
import android.view.View;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The palette colour of each image, by uri, shown as the background behind the image.
 */
public class PaletteCache {

    /**
     * A colour, or null for an image known to have none.
     */
    public static class PaletteColor {
        public final Integer color;

        public PaletteColor(Integer color) {
            this.color = color;
        }
    }

    /**
     * ImageTransform writes from Picasso's worker threads while views read.
     */
    private static final ConcurrentHashMap<String, PaletteColor> palettes = new ConcurrentHashMap<String, PaletteColor>();

    public static void put(String uri, PaletteColor color) {
        palettes.put(uri, color);
    }

    /**
     * Paints the view's background with the cached colour of the image. Returns false when the
     * image has no cached entry yet, so the palette still has to be taken from it.
     */
    public static boolean applyPalette(Uri uri, View view) {
        // The key is uri.toString(), the same one ImageTransform uses.
        PaletteColor color = uri != null ? palettes.get(uri.toString()) : null;
        if (color == null) {
            return false;
        }
        // An image known to have no colour returns true without painting.
        if (color.color != null && view != null) {
            view.setBackgroundColor(color.color);
        }
        return true;
    }

    /**
     * The cached colour, or the sticker screen's default 0xff30373f.
     */
    public static int getColor(Uri uri) {
        PaletteColor color = uri != null ? palettes.get(uri.toString()) : null;
        return color != null && color.color != null ? color.color : 0xff30373f;
    }
}
