/*
 * Stores each collage's stickers in the sticker table, keyed by collage_id and ordered by
 * sort_pos. replaceStickers converts an image's Bundles with StickerBundleHelper and swaps the old
 * rows for the new ones in one transaction. queryStickers returns a collage's rows, which
 * readStickers turns back into Bundles. deleteStickers is static, so CollageStore can call it with
 * its own database handle.
 */
package com.norvenia.photwo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.norvenia.photwo.model.TwoImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StickerStore implements Closeable {

    private final Context context;
    private final DbHelper dbHelper;

    public StickerStore(Context context) {
        this.context = context.getApplicationContext();
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Opens no transaction of its own; inside replaceStickers it runs within that method's
     * transaction.
     */
    public static void deleteStickers(SQLiteDatabase db, int collageId) {
        db.delete("sticker", "collage_id = ?", new String[]{Integer.toString(collageId)});
    }

    /**
     * Passes each Bundle's array index along with the collage id. A negative id or no bundles
     * gives null, and replaceStickers then only deletes.
     */
    private ContentValues[] toContentValues(int collageId, Bundle[] args) throws JSONException {
        if (collageId < 0 || args == null || args.length == 0) return null;

        ContentValues[] values = new ContentValues[args.length];
        for(int i = 0; i < values.length; i++) {
            values[i] = StickerBundleHelper.toContentValues(collageId, i, args[i]);
        }
        return values;
    }

    /**
     * Always closes the cursor, even when a JSONException escapes, and returns null rather than an
     * empty array.
     */
    public static Bundle[] readStickers(Context context, Cursor cursor) throws JSONException {
        List<Bundle> stickers = new ArrayList<Bundle>();

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    stickers.add(readSticker(context, cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return stickers.size() == 0 ? null : stickers.toArray(new Bundle[0]);
    }

    private static Bundle readSticker(Context context, Cursor cursor) throws JSONException {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        return StickerBundleHelper.bundleFromCursor(cursor);
    }

    /**
     * toContentValues runs before the transaction, so a JSONException from it leaves the table
     * unchanged. Errors inside the transaction are logged and rolled back, keeping the old
     * stickers.
     */
    public void replaceStickers(TwoImage image) throws JSONException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int collageId = image.getId();

        ContentValues[] values = toContentValues(collageId, image.getBundles());

        try {
            db.beginTransaction();

            deleteStickers(db, collageId);

            if (values != null) {
                for(ContentValues cv : values) {
                    // CONFLICT_REPLACE overwrites a row with the same key instead of failing the
                    // insert.
                    db.insertWithOnConflict("sticker", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public Cursor queryStickers(TwoImage image) {
        // An unsaved image, with id -1, gives a null cursor.
        if (image == null || image.getId() == -1) {
            return null;
        }

        int collageId = image.getId();

        // Rows come back by ascending sort_pos; the caller must close the cursor, as readStickers
        // does.
        return dbHelper.getReadableDatabase().query("sticker", null,
                "collage_id=?", new String[]{Integer.toString(collageId)},
                null, null, "sort_pos ASC");
    }

    @Override
    public void close() {

    }
}
