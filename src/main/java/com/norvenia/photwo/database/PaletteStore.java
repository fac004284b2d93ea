/*
 * Persists palette colours keyed by source URI string in the palette table. loadPalettes copies
 * every row into PaletteCache, while savePalette writes one entry and replaces any row with the
 * same pal_source through CONFLICT_REPLACE on that primary key. A null colour is stored as SQL
 * NULL and read back as null, so entries with no colour survive a save and load.
 */
package com.norvenia.photwo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.norvenia.photwo.utils.PaletteCache;

public class PaletteStore {
    public static void loadPalettes(Context context) {
        SQLiteDatabase db = DbHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query("palette", null, /*selection*/null, /*selectionArgs*/null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // With a null projection the columns follow table order, so 0 is pal_source and 1
                // is pal_color.
                String uri = cursor.getString(0);
                Integer color = cursor.isNull(1) ? null : cursor.getInt(1);
                PaletteCache.put(uri, new PaletteCache.PaletteColor(color));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void savePalette(Context context, Uri uri, PaletteCache.PaletteColor color) {
        SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues(/*count*/2);
        values.put("pal_source", uri.toString());
        if (color.color == null) {
            values.putNull("pal_color");
        } else {
            values.put("pal_color", color.color);
        }
        db.insertWithOnConflict("palette", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
