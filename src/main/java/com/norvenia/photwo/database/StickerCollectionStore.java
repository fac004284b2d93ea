/*
 * Reads sticker collections, which are sticker_collection rows joined to their
 * sticker_collection_group, and folds them into StickItem lists. queryCollections yields rows
 * ordered by group order and then sticker id, and readCollections starts a new StickItem at each
 * change of group name. refreshLoadedState recomputes each group's is_loaded flag through
 * UriUtils.isCollectionLoaded and writes only the mismatches, in one transaction. When asked, it
 * signals STICKER_COLLECTION_URI so cursors from queryCollections can reload.
 */
package com.norvenia.photwo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.norvenia.photwo.model.StickItem;
import com.norvenia.photwo.utils.UriUtils;

import java.io.Closeable;
import java.util.ArrayList;

public class StickerCollectionStore implements Closeable {

    public static final Uri STICKER_COLLECTION_URI = Uri.parse("content://com.norvenia.photwo/sticker_collection");

    private final Context context;

    private final DbHelper dbHelper;

    public StickerCollectionStore(Context context) {
        this.context = context.getApplicationContext();
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Expects columns in queryCollections order: sticker name, group name, title id, loaded flag.
     * It leaves the cursor open for the caller to close.
     */
    public static ArrayList<StickItem> readCollections(Context context, Cursor cursor) {
        ArrayList<StickItem> collections = new ArrayList<StickItem>();
        StickItem collection = null;
        String gName;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String name = cursor.getString(0);
                gName = cursor.getString(1);
                int titleId = cursor.getInt(2);
                boolean isLoaded = cursor.getInt(3) == 1;
                // rows are ordered by group, so a new group name starts a new collection
                if (collection == null || !collection.groupName.equals(gName)) {
                    collection = new StickItem(gName, titleId, isLoaded);
                    collections.add(collection);
                }
                collection.addSticker(UriUtils.getStickerUri(gName, name));
            }
            while (cursor.moveToNext());
        }
        return collections;
    }

    /**
     * A null or empty group returns all groups. The joined columns put g_name, title_id, is_loaded
     * and is_paid at positions 1 to 4, after the sticker name.
     */
    public Cursor queryCollections(String group) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String gCols = TextUtils.join(",", new String[] {
                "g_name",
                "title_id",
                "is_loaded",
                "is_paid"
        });
        String where = TextUtils.isEmpty(group) ? "" : " where g.g_name=?";
        String[] whereArgs = TextUtils.isEmpty(group) ? null : new String[] { group };

        Cursor c = db.rawQuery("select s.name, g." + gCols +
                " from sticker_collection as s" +
                " join sticker_collection_group as g on s.group_id" +
                "=g._id" + where +
                " order by g._order, s._id;", whereArgs);
        c.setNotificationUri(context.getContentResolver(), STICKER_COLLECTION_URI);
        return c;
    }

    public void refreshLoadedState(boolean fireEvent) {
        boolean changed = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The inner join groups by group id, so a group without stickers never appears and its
        // flag is never changed.
        Cursor c = db.rawQuery("select g.g_name" +
                ", g.is_loaded" +
                ", count(s._id)" +
                " from sticker_collection_group as g" +
                " join sticker_collection as s on s." +
                "group_id=g._id" +
                " group by s.group_id;", null);

        if (c != null && c.moveToFirst()) {
            try {
                db.beginTransaction();
                do {
                    String gName = c.getString(0);
                    boolean isLoaded = c.getInt(1) == 1;
                    int stickerCount = c.getInt(2);

                    boolean shouldBeLoaded = UriUtils.isCollectionLoaded(context, gName, stickerCount);

                    // Only groups whose stored flag differs from the recomputed one are updated,
                    // and only then is changed set.
                    if (isLoaded != shouldBeLoaded) {
                        ContentValues cv = new ContentValues(1);
                        cv.put("is_loaded", shouldBeLoaded);
                        db.update("sticker_collection_group", cv,
                                "g_name = ?", new String[] { gName });
                        changed = true;
                    }

                } while (c != null && c.moveToNext());

                db.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        // No notification is sent when nothing changed or when fireEvent is false.
        if (changed && fireEvent) {
            context.getContentResolver().notifyChange(STICKER_COLLECTION_URI, null);
        }
    }

    @Override
    public void close() {
    }
}
