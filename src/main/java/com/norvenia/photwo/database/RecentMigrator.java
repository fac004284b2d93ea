/*
 * Converts rows of the legacy recent table into collage rows and, where a crop was recorded, adds
 * one CroppedImage sticker row per collage, all inside one transaction. Columns are read by index
 * from 0 to 15, so the code depends on the legacy table's column order. DbHelper.onUpgrade calls
 * it after onCreate has made the new tables and before it drops recent.
 */
package com.norvenia.photwo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;

import com.norvenia.photwo.model.Size;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.stickers.models.StickerKind;

import org.json.JSONException;

class RecentMigrator {

    final void migrateRecentToCollages(SQLiteDatabase db) throws JSONException {
        Cursor cursor = null;
        try {
            // If anything throws before setTransactionSuccessful, endTransaction in the finally
            // block rolls back every insert made here.
            db.beginTransaction();
            // Sorted newest first, so the newest recent row gets the lowest new collage id.
            cursor = db.query("recent", null, null, null, null, null, "date desc");
            // An empty or missing table counts as a successful migration; the finally block still
            // ends the transaction.
            if (cursor == null || !cursor.moveToFirst()) {
                db.setTransactionSuccessful();
                return;
            }
            do {
                String resultUri = cursor.getString(0);
                String backgroundUri = cursor.getString(1);
                String resultImage = cursor.getString(3);
                long date = cursor.getLong(12);
                boolean isHidden = cursor.getInt(13) == 1;

                ContentValues values = new ContentValues(6);
                values.put("bg_path", backgroundUri);
                values.put("result_path", resultImage);
                values.put("result_uri", resultUri);
                values.put("date", date);
                values.put("is_hidden", isHidden);
                // Location is copied only when both coordinates are present; otherwise both
                // columns stay NULL.
                if (!cursor.isNull(14) && !cursor.isNull(15)) {
                    values.put("latitude", cursor.getDouble(14));
                    values.put("longitude", cursor.getDouble(15));
                }
                // The returned row id links the sticker inserted below to this collage.
                long collageId = db.insert("collage", null, values);

                // A null or empty crop URI leaves a collage with no sticker; continue in a
                // do-while jumps to the moveToNext condition.
                if (cursor.getString(2) == null || cursor.getString(2).length() == 0) {
                    // there is no crop
                    continue;
                }

                String cropImageUri = cursor.getString(2);
                float personScale = cursor.getFloat(4);
                float personRectScale = cursor.getFloat(5);
                float personRotationRad = cursor.getFloat(6);
                RectF bgCropRect = TwoImage.parseRect(cursor.getString(7));
                RectF personRect = TwoImage.parseRect(cursor.getString(8));
                Size bgSize = Size.fromString(cursor.getString(10));
                Size personSize = Size.fromString(cursor.getString(11));
                String personCircleBackUri = cursor.getString(9);

                // The legacy row stores rotation in radians, while the sticker column gets
                // degrees; for example 1.5708 becomes about 90.
                float rotationDegrees = (float) Math.toDegrees(personRotationRad);
                RectF stickerRect = StickerBundleHelper.centeredRectForSize(bgCropRect, bgSize, personScale);
                RectF rectPerson = StickerBundleHelper.normalizeRectForSize(personRect, personSize, personRectScale);
                // The kind is stored as an enum ordinal, so reordering StickerKind would change
                // what stored values mean.
                int kindId = StickerKind.CroppedImage.ordinal();
                String kindArgs = StickerBundleHelper.toImageArgs(cropImageUri, rectPerson, personCircleBackUri).toString();

                ContentValues stickerValues = new ContentValues(6);
                stickerValues.put("collage_id", collageId);
                stickerValues.put("rect", TwoImage.rectToString(stickerRect));
                stickerValues.put("rotation", rotationDegrees);
                // Position 0, since each migrated collage gets at most one sticker.
                stickerValues.put("sort_pos", 0);
                stickerValues.put("sticker_type", kindId);
                stickerValues.put("sticker_args", kindArgs);

                db.insert("sticker", null, stickerValues);

            } while (cursor.moveToNext());

            db.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful was reached, and the cursor is closed on
            // every path.
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
