/*
 * Robolectric tests for DbHelper's schema. A fresh database must list sticker sets, each with
 * URIs, that can be fetched one group at a time. onUpgrade is run on hand-built in-memory
 * databases to check that version 4 moves recent rows into collage and sticker rows. A version-2
 * database must be dropped and rebuilt empty.
 */
package com.norvenia.photwo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.norvenia.photwo.model.StickItem;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.stickers.models.StickerKind;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DbHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    @Test
    public void createsStickerSetsFromAssetScript() {
        StickerCollectionStore store = new StickerCollectionStore(context);
        // A null group name lists every set, and each set must hold at least one sticker URI.
        Cursor all = store.queryCollections(null);
        ArrayList<StickItem> sets = StickerCollectionStore.readCollections(context, all);
        all.close();

        assertFalse(sets.isEmpty());
        for (StickItem set : sets) {
            assertFalse(set.uris.isEmpty());
        }
        StickItem first = sets.get(0);
        // Querying by the first set's group name must return just that set, with the same URIs.
        Cursor group = store.queryCollections(first.groupName);
        ArrayList<StickItem> one = StickerCollectionStore.readCollections(context, group);
        group.close();
        assertEquals(1, one.size());
        assertEquals(first.uris, one.get(0).uris);
    }

    @Test
    public void upgradeFromVersion4MovesRecentRowsIntoCollages() throws Exception {
        // create(null) opens an in-memory database, so the upgrade runs apart from the app's own
        // database file.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The version 4 recent table is given all the columns the upgrade reads, alongside a
        // minimal sticker table.
        db.execSQL("CREATE TABLE recent (result_uri TEXT, bg TEXT, crop TEXT, result_path TEXT,"
                + " person_scale FLOAT, person_rect_scale FLOAT, person_rotation FLOAT, bg_crop TEXT,"
                + " person_rect TEXT, frame TEXT, bg_size TEXT, person_size TEXT, date LARGEINT,"
                + " is_hidden BOOLEAN, latitude DOUBLE, longitude DOUBLE)");
        db.execSQL("CREATE TABLE sticker (_id INTEGER)");
        String insert = "INSERT INTO recent (result_uri, bg, crop, result_path, person_scale, person_rect_scale,"
                + " person_rotation, bg_crop, person_rect, bg_size, person_size, date, is_hidden)"
                + " VALUES (?, ?, ?, ?, 1, 1, ?, '0 0 400 500', '0 0 100 100', '400x500', '200x200', ?, 0)";
        db.execSQL(insert, new Object[]{"content://media/external/images/media/1", "/pics/bg1.jpg", null, "/pics/r1.jpg", 0, 1000L});
        // Row 1 has no crop path and rotation 0. Row 2 has a person image and rotation π/2, which
        // the checks below expect to come out as 90 after the upgrade.
        db.execSQL(insert, new Object[]{"content://media/external/images/media/2", "/pics/bg2.jpg", "/pics/person2.png", "/pics/r2.jpg", Math.PI / 2, 2000L});

        DbHelper.getInstance(context).onUpgrade(db, 4, 9);

        assertEquals(0, DatabaseUtils.queryNumEntries(db, "sqlite_master", "name='recent'"));
        // Sorted by date descending, so the first row read is row 2 (date 2000).
        Cursor collages = db.query("collage", null, null, null, null, null, "date desc");
        assertEquals(2, collages.getCount());
        collages.moveToFirst();
        TwoImage image = CollageStore.readImage(collages);
        assertEquals("/pics/bg2.jpg", image.getPath());
        assertEquals("/pics/r2.jpg", image.getCachedPath());
        assertEquals(Uri.parse("content://media/external/images/media/2"), image.getUri());
        collages.close();

        // Row 2 must yield exactly one CroppedImage sticker with a file URI for its person image
        // and a rotation of 90. No sticker row may point at any other collage, so row 1, without a
        // crop path, yields none.
        Cursor stickers = db.query("sticker", null, "collage_id=?", new String[]{Integer.toString(image.getId())}, null, null, null);
        assertEquals(1, stickers.getCount());
        stickers.moveToFirst();
        Bundle sticker = StickerBundleHelper.bundleFromCursor(stickers);
        stickers.close();
        assertEquals(StickerKind.CroppedImage, sticker.getParcelable(StickerKind.EXTRA));
        assertEquals(Uri.parse("file:///pics/person2.png"), sticker.getParcelable("image_uri"));
        assertEquals(90f, sticker.getFloat("rotation"), 0.01f);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "sticker", "collage_id<>?", new String[]{Integer.toString(image.getId())}));
        db.close();
    }

    @Test
    public void upgradeFromVersion2DropsTheOldDataAndCreatesTheTables() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // A two-column version 2 table; upgrading from 2 must drop it and leave an empty collage
        // table.
        db.execSQL("CREATE TABLE recent (result_uri TEXT, bg TEXT)");

        DbHelper.getInstance(context).onUpgrade(db, 2, 9);

        assertEquals(0, DatabaseUtils.queryNumEntries(db, "sqlite_master", "name='recent'"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "collage"));
        db.close();
    }
}
