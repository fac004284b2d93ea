/*
 * Builds one Typeface per entry of the asset_fonts string array on first use and serves them by
 * index. It uses double-checked locking on a volatile field, so concurrent first calls build the
 * array once. An entry that fails to load, or that equals "Typeface.DEFAULT", holds
 * Typeface.DEFAULT in its slot. This keeps the array the same length as the string array, with
 * indices aligned. getTypeface returns Typeface.DEFAULT on any error, including an index out of
 * range.
 */
package com.norvenia.stickers.gesture;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.norvenia.stickers.StickersStringArrayIds;

public class TypefaceManager {
    public static final String TAG = TypefaceManager.class.getSimpleName();

    /**
     * Null until the first loadTypefaces call; once set it is never replaced, so later calls reuse
     * the same array.
     */
    private static volatile Typeface[] typefaces = null;

    public static Typeface getTypeface(Context context, int typefaceIndex) {
        try {
            return loadTypefaces(context)[typefaceIndex];
        } catch (Throwable ignored) {
            // NPE(loadTypefaces), index out of range, etc
        }
        return Typeface.DEFAULT;
    }

    private static Typeface loadTypeface(AssetManager am, String fontFile) {
        // This literal entry in the string array selects the system default font instead of an
        // asset file.
        if("Typeface.DEFAULT".equals(fontFile)) {
            return Typeface.DEFAULT;
        }
        return Typeface.createFromAsset(am, fontFile);
    }

    public static int[] getFontIndices(Context context) {
        final int length = loadTypefaces(context).length;
        int[] indices = new int[length];
        for(int i = 0; i < length; i++) {
            indices[i] = i;
        }
        return indices;
    }

    /**
     * Getting default font index. It depends on the
     *  fonts array and the default_typeface_pos integer value
     * @return font index in range[0, getFontIndices(context).length]
     */
    public static int getDefaultFontIndex(Context context) {
        final Resources resources = context.getResources();
        int position = resources.getInteger(com.norvenia.stickers.StickersIntegerIds.default_typeface_pos);

        if(position < 0) { // negative position falls back to the first font
            position = 0;
        } else { // otherwise correcting using total font count
            final int fontCount = getFontIndices(context).length;
            // With 5 fonts, a configured position of 7 becomes 5 and a position of 3 stays 3.
            position = position <= fontCount ? position : fontCount;
        }

        return position;
    }

    public static boolean isValidFontIndex(Context context, int index) {
        // Valid indices run from 0 up to, but not including, the number of entries in the string
        // array.
        return index >= 0 && index < getFontIndices(context).length;
    }

    private static Typeface[] loadTypefaces(Context context) {
        // The volatile field is read once into a local, so the unlocked path costs a single
        // volatile read.
        Typeface[] typefaces = TypefaceManager.typefaces;
        if (typefaces == null) {
            synchronized (TypefaceManager.class) {
                // Re-read under the lock, so a thread that waited here does not build the array a
                // second time.
                typefaces = TypefaceManager.typefaces;
                if (typefaces == null) {
                    // asset_fonts string array of font asset file names
                    final String[] fonts = context.getApplicationContext().getResources().
                            getStringArray(StickersStringArrayIds.asset_fonts);
                    typefaces = new Typeface[fonts.length];
                    int i = 0;
                    AssetManager am = context.getApplicationContext().getAssets();
                    for (; i < typefaces.length; ++i) {
                        try {
                            typefaces[i] = loadTypeface(am, fonts[i]);
                        } catch (Throwable any) {
                            any.printStackTrace();
                            typefaces[i] = Typeface.DEFAULT;
                        }
                    }
                    // Published only once filled, so no other thread sees an empty slot.
                    TypefaceManager.typefaces = typefaces;
                }
            }
        }
        return typefaces;
    }

}
