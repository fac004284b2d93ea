/*
 * Robolectric tests for storing collages. CollageStore keeps the collage rows and StickerStore
 * keeps their sticker rows, which are built as Bundles through StickerBundleHelper. Reads go
 * through queryCombined and toImage. TestDb.reset runs after each test, so rows don't carry over
 * to the next one.
 */
package com.norvenia.photwo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

import com.norvenia.photwo.model.TwoImage;
import com.norvenia.stickers.models.StickerKind;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CollageStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final CollageStore collages = new CollageStore(context);
    private final StickerStore stickers = new StickerStore(context);

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    /**
     * A cropped-image sticker: the kind, placement rectangle and 15f defaults, plus a file URI for
     * its source and a crop covering the middle half of the height (0.25 to 0.75).
     */
    private static Bundle croppedSticker(String path) {
        Bundle bundle = StickerBundleHelper.putStickerDefaults(new Bundle(), StickerKind.CroppedImage,
                new RectF(0.1f, 0.2f, 0.5f, 0.6f), 15f);
        bundle.putParcelable("image_uri", Uri.parse("file://" + path));
        bundle.putParcelable("crop", new RectF(0f, 0.25f, 1f, 0.75f));
        return bundle;
    }

    /**
     * A text sticker that adds its text, red colour and typeface id 2 to the defaults.
     */
    private static Bundle textSticker(String text) {
        Bundle bundle = StickerBundleHelper.putStickerDefaults(new Bundle(), StickerKind.Text,
                new RectF(0.3f, 0.7f, 0.9f, 0.8f), -5f);
        bundle.putString("text", text);
        bundle.putInt("text_color", Color.RED);
        bundle.putInt("assets_typeface_id", 2);
        return bundle;
    }

    private static TwoImage collage(String path, String resultPath, String uri) {
        TwoImage image = new TwoImage();
        image.setPath(path);
        image.setCachedPath(resultPath);
        image.setUri(Uri.parse(uri));
        // A fixed version value keeps saved and read images independent of the clock.
        image.setVersion(1700000000000L);
        return image;
    }

    private File touch(String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        // createNewFile must return true, so a file of the same name already left in the files dir
        // fails the test here.
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void savedCollageComesBackWithItsStickersInOrder() throws Exception {
        TwoImage image = collage("/pics/bg.jpg", "/pics/result.jpg", "content://media/external/images/media/7");
        image.setBundles(new Bundle[]{croppedSticker("/pics/crop.png"), textSticker("Hi")});
        // The collage row is saved first, and then its stickers are written for that saved image.
        collages.save(image);
        stickers.replaceStickers(image);

        Cursor cursor = collages.queryCombined();
        assertTrue(cursor.moveToFirst());
        TwoImage read = CollageStore.toImage(cursor);
        cursor.close();

        assertEquals("/pics/bg.jpg", read.getPath());
        assertEquals("/pics/result.jpg", read.getCachedPath());
        assertEquals(image.getUri(), read.getUri());
        // The stickers read back must equal the saved bundles in the same order, the cropped
        // sticker then the text sticker.
        Bundle[] readStickers = StickerStore.readStickers(context, stickers.queryStickers(read));
        assertTrue(TwoImage.bundleArraysEqual(image.getBundles(), readStickers));
    }

    @Test
    public void aCollageStoredWithoutAUriIsFoundByItsDate() {
        TwoImage image = collage("/pics/bg.jpg", "/pics/result.jpg", "content://media/external/images/media/7");
        // Even without a URI, findImagePosition must locate the single saved row at position 0.
        image.setUri(null);
        collages.save(image);

        Cursor cursor = collages.queryCombined();
        assertTrue(cursor.moveToFirst());
        assertEquals(0, collages.findImagePosition(cursor, CollageStore.toImage(cursor)));
        cursor.close();
    }

    @Test
    public void deleteRemovesRowsUnsharedFilesAndMediaStoreRow() throws Exception {
        // shared.jpg is the background of both collages, so it must survive. crop.png and a.jpg
        // belong only to the deleted collage and must be removed, while b.jpg stays with the kept
        // collage.
        File shared = touch("shared.jpg");
        File crop = touch("crop.png");
        File result = touch("a.jpg");
        File otherResult = touch("b.jpg");
        final TwoImage deleted = collage(shared.getPath(), result.getPath(), "content://media/external/images/media/7");
        deleted.setBundles(new Bundle[]{croppedSticker(crop.getPath())});
        TwoImage kept = collage(shared.getPath(), otherResult.getPath(), "content://media/external/images/media/8");
        collages.save(deleted);
        stickers.replaceStickers(deleted);
        collages.save(kept);

        // the store refuses the main thread for file work
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                collages.delete(context.getContentResolver(), deleted);
            }
        });
        worker.start();
        worker.join();

        assertNull(collages.findByUri(deleted.getUri()));
        assertNotNull(collages.findByUri(kept.getUri()));
        Cursor stickerRows = stickers.queryStickers(deleted);
        assertEquals(0, stickerRows.getCount());
        stickerRows.close();
        assertTrue(shared.exists());
        assertFalse(crop.exists());
        assertFalse(result.exists());
        assertTrue(otherResult.exists());
        // The collage's URI must also appear among the content-resolver deletions recorded by the
        // shadow.
        assertTrue(shadowOf(context.getContentResolver()).getDeletedUris().contains(deleted.getUri()));
    }
}
