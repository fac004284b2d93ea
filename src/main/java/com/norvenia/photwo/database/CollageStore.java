/*
 * Keeps the collage table in step with the image files and MediaStore entries its rows point to,
 * and turns cursor rows into TwoImage and PhotoMetadata objects. Readers handle two kinds of
 * cursor: plain collage cursors, read by fixed column positions, and the MergeCursor that
 * queryCombined builds from a MediaStore cursor plus the collage cursor, read by column name. The
 * static helpers branch on that type. Writers go through insertImage and signal RECENT_URI, so
 * cursors registered by queryWithStickers can reload. Deletion removes rows first and files
 * second, and deleteUnreferencedFiles deletes a file only when no collage or sticker row still
 * mentions it.
 */
package com.norvenia.photwo.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.norvenia.photwo.MarketConfig;
import com.norvenia.photwo.metadata.PhotoMetadata;
import com.norvenia.photwo.events.ProgressEvent;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.FrameUtils;
import com.norvenia.photwo.utils.ImageFileUtils;
import com.norvenia.stickers.models.StickerKind;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import settings.Market;

public class CollageStore implements Closeable {
    /**
     * Change-notification uri used by every writer here and by queryWithStickers cursors; its
     * authority depends on the build's market setting.
     */
    public static final Uri RECENT_URI = MarketConfig.market == Market.Play ? Uri.parse("content://com.norvenia.photwo.camera.selfie_collage/recent")
            : Uri.parse("content://com.norvenia.photwo/recent");
    /**
     * Holds the application context, so a store created from an Activity does not keep that
     * Activity alive.
     */
    private final Context context;
    private final DbHelper dbHelper;

    public CollageStore(Context context) {
        this.context = context.getApplicationContext();
        this.dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Returns every MediaStore external image with all columns, newest first by datetaken;
     * limitOne keeps only the newest. Any Throwable is logged and gives null, so callers must
     * handle a null cursor.
     */
    private Cursor queryRecentImages(boolean limitOne) {
        try {
            // Worked example: with limitOne the sort clause becomes "datetaken DESC LIMIT 1",
            // which SQLite accepts after ORDER BY.
            String sortOrder = String.format(limitOne ? "%s DESC LIMIT 1" : "%s DESC", "datetaken");
            // On API levels below 17, GIF rows are filtered out; newer levels get no selection.
            String selection = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? "mime_type!='image/gif'" : null;

            return this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, null, sortOrder);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Collage cursors read position 2, the same column readImage stores as the cached path. Merged
     * cursors read MediaStore's "_data" by name. A null or closed cursor gives null.
     */
    public static String getImagePath(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            return cursor instanceof MergeCursor ? cursor.getString(cursor.getColumnIndex("_data")) : cursor.getString(2);
        } else {
            return null;
        }
    }

    /**
     * Cleans up the files of an image whose row is already gone. It collects the background path
     * and the file paths of cropped-image stickers, deletes the sticker rows, and then deletes
     * only the collected files that nothing still references. Finally it removes the cached result
     * file and the content uri.
     */
    private void deleteImageFiles(SQLiteDatabase db, ContentResolver resolver, TwoImage image) {
        FrameUtils.checkNotMainThread();
        if (image != null) {
            // The sticker and background step is skipped only when the image needs a bundle and
            // its path is null or equal to its cached path.
            if (!image.needsBundle() || (image.getPath() != null && !image.getPath().equals(image.getCachedPath()))) {
                Set<String> files = new HashSet<>();
                files.add(image.getPath());

                // Positions 5 and 6 of each sticker row are read as the sticker kind and its JSON
                // arguments.
                Cursor cursor = db.query("sticker", null, "collage_id=?", new String[]{Integer.toString(image.getId())}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                final int kind = cursor.getInt(5);
                                if (kind == StickerKind.CroppedImage.ordinal()) {
                                    files.add(new JSONObject(cursor.getString(6)).optString("image_uri").replace("file://", ""));
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    } catch (Exception ex) {
                        // A bad JSON value or a cursor error is only logged; stickers and files
                        // are still deleted, using whatever paths were gathered so far.
                        ex.printStackTrace();
                    }
                }

                // Sticker rows must go before the reference check below; otherwise their own args
                // would keep the cropped files alive.
                StickerStore.deleteStickers(db, image.getId());
                this.deleteUnreferencedFiles(files.toArray(new String[0]));
            }

            // The cached file and uri are removed on every non-null image, whichever branch ran
            // above.
            String cachedPath = image.getCachedPath();
            Uri uri = image.getUri();
            if (cachedPath != null) {
                new File(cachedPath).delete();
            }

            if (uri != null) {
                ImageFileUtils.deleteImage(resolver, uri);
            }
        }
    }

    /**
     * Deletes by _id, and also by result_uri when the image has a uri. Example: id 7 with a uri
     * gives "_id=? OR result_uri=?" with args ["7", uri string]. An image with id -1 and no uri is
     * ignored.
     */
    private void deleteCollageRow(SQLiteDatabase db, TwoImage image, boolean notify) {
        FrameUtils.checkNotMainThread();
        if (image != null && (image.getUri() != null || image.getId() != -1)) {
            String selection = "_id=?" + (image.getUri() != null ? " OR result_uri=?" : "");
            String[] args = image.getUri() != null ? new String[]{Integer.toString(image.getId()), image.getUri().toString()} : new String[]{Integer.toString(image.getId())};
            db.delete("collage", selection, args);
            if (notify) {
                this.context.getContentResolver().notifyChange(RECENT_URI, null);
            }
        }
    }

    /**
     * Merged rows get a MediaStore content uri built from "_id". Collage rows parse position 3,
     * where an empty string, the value insertImage stores for a missing uri, gives null.
     */
    public static Uri getImageUri(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            if (cursor instanceof MergeCursor) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
            } else {
                String uri = cursor.getString(3);
                return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
            }
        } else {
            return null;
        }
    }

    /**
     * Coordinates are taken only when latitude and longitude are both non-null; otherwise both
     * become 0.0. Collage rows use positions 4, 6 and 7.
     */
    public static PhotoMetadata getLocation(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            PhotoMetadata metadata;
            if (cursor instanceof MergeCursor) {
                long dateTaken = cursor.getLong(cursor.getColumnIndex("datetaken"));
                double latitude = !cursor.isNull(cursor.getColumnIndex("latitude")) && !cursor.isNull(cursor.getColumnIndex("longitude")) ? cursor.getDouble(cursor.getColumnIndex("latitude")) : 0.0D;
                double longitude = !cursor.isNull(cursor.getColumnIndex("latitude")) && !cursor.isNull(cursor.getColumnIndex("longitude")) ? cursor.getDouble(cursor.getColumnIndex("longitude")) : 0.0D;
                metadata = new PhotoMetadata(dateTaken, latitude, longitude);
            } else {
                long dateTaken = cursor.getLong(4);
                double latitude = !cursor.isNull(6) && !cursor.isNull(7) ? cursor.getDouble(6) : 0.0D;
                double longitude = !cursor.isNull(6) && !cursor.isNull(7) ? cursor.getDouble(7) : 0.0D;
                metadata = new PhotoMetadata(dateTaken, latitude, longitude);
            }

            return metadata;
        } else {
            return null;
        }
    }

    /**
     * Merged rows are first read as MediaStore images, then handed to the MergeCursor's
     * resolveImage.
     */
    public static TwoImage toImage(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            return cursor instanceof MergeCursor ? ((MergeCursor) cursor).resolveImage(readMediaImage(cursor)) : readImage(cursor);
        } else {
            return null;
        }
    }

    /**
     * Maps a collage row by position: 0 id, 1 path, 2 cached path, 3 uri, 4 version, 6 and 7
     * coordinates, 8 crop, 9 rotation. Cursors with a narrower projection, such as queryVisible's,
     * can't be read here.
     */
    public static TwoImage readImage(Cursor cursor) {
        TwoImage image = null;
        if (cursor != null && !cursor.isClosed()) {
            image = new TwoImage();
            image.setId(cursor.getInt(0));
            image.setPath(cursor.getString(1));
            image.setCachedPath(cursor.getString(2));
            String uri = cursor.getString(3);
            image.setUri(TextUtils.isEmpty(uri) ? null : Uri.parse(uri));
            image.setVersion(cursor.getLong(4));
            // Latitude and longitude are set only when both columns are non-null; otherwise
            // TwoImage keeps its defaults.
            if (!cursor.isNull(6) && !cursor.isNull(7)) {
                image.setLatitude(cursor.getDouble(6));
                image.setLongitude(cursor.getDouble(7));
            }

            String cropRect = cursor.getString(8);
            // An empty or null crop string gives a null crop rect; otherwise TwoImage.parseRect
            // decodes it.
            image.setCropRect(TextUtils.isEmpty(cropRect) ? null : TwoImage.parseRect(cropRect));
            image.setBackgroundRotation(cursor.getFloat(9));
            // Enabled only when the row has an eleventh column and it holds 0. A ten-column row is
            // always disabled.
            image.setEnabled(cursor.getColumnCount() >= 11 && cursor.getInt(10) == 0);
        }

        return image;
    }

    /**
     * MediaStore latitude and longitude are read into the image, the same way insertImage writes
     * them back.
     */
    private static TwoImage readMediaImage(Cursor cursor) {
        // The file path serves as both path and cached path, the uri is rebuilt from "_id", and
        // datetaken becomes the version. MediaStore images are always enabled.
        if (cursor != null && !cursor.isClosed()) {
            String path = cursor.getString(cursor.getColumnIndex("_data"));
            TwoImage image = new TwoImage();
            image.setPath(path);
            image.setCachedPath(path);
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            image.setUri(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id)));
            image.setVersion(cursor.getLong(cursor.getColumnIndex("datetaken")));
            if (!cursor.isNull(cursor.getColumnIndex("latitude")) && !cursor.isNull(cursor.getColumnIndex("longitude"))) {
                image.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                image.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            }

            image.setEnabled(true);
            return image;
        } else {
            return null;
        }
    }

    /**
     * Reads only the first row and closes the cursor on every path. A null or empty cursor gives
     * null.
     */
    private TwoImage readFirstImage(Cursor cursor) {
        TwoImage image;
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            image = toImage(cursor);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return image;
    }

    /**
     * Moves the cursor to the row matching the image, and returns that row's index. An exact id or
     * uri match wins at once. Otherwise it takes the row whose date is nearest the image's
     * version, or row 0 when no dates can be compared. Only a null cursor gives -1.
     */
    public int findImagePosition(Cursor cursor, TwoImage image) {
        if (cursor == null) {
            return -1;
        } else {
            boolean isMediaCursor = cursor instanceof MergeCursor;
            int i;
            // an image without a uri matches no row by uri, so the nearest in time is chosen
            String needle = String.valueOf(image.getUri());
            // media store rows are matched by the trailing id of the content uri
            if (isMediaCursor && needle.lastIndexOf('/') != -1) {
                needle = needle.substring(needle.lastIndexOf('/') + 1);
            }

            long targetVersion = image.getVersion();
            long minDifference = Long.MAX_VALUE;
            i = 0;
            int bestMatch = 0;

            // Columns are looked up by name: MediaStore rows use "_id" and "datetaken", collage
            // rows "result_uri" and "date".
            int idCol = cursor.getColumnIndex(isMediaCursor ? "_id" : "result_uri");
            int verCol = cursor.getColumnIndex(isMediaCursor ? "datetaken" : "date");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String candidate = cursor.getString(idCol);
                    if (needle.equals(candidate)) {
                        break;
                    }
                    long candidateVersion = cursor.getLong(verCol);
                    // Zero dates on either side are skipped, so an unknown date never counts as
                    // nearest. Example: version 1000 against rows dated 1500, 1100, 900 gives
                    // differences 500, 100, 100. The strict "<" keeps row 1.
                    if (targetVersion != 0L && candidateVersion != 0L) {
                        long difference = Math.abs(candidateVersion - targetVersion);
                        if (difference < minDifference) {
                            minDifference = difference;
                            bestMatch = i;
                        }
                    }

                    // no exact match: fall back to the row closest in time
                    if (!cursor.moveToNext()) {
                        i = bestMatch;
                        break;
                    }
                    ++i;
                } while (true);
            } else {
                i = bestMatch;
            }

            // The cursor is left on the returned row, so callers can read it directly.
            if (cursor != null && cursor.getPosition() != i) {
                cursor.moveToPosition(i);
            }

            return i;
        }
    }

    /**
     * Returns only result_path and result_uri for rows with is_hidden=0; the caller must close the
     * cursor.
     */
    public Cursor queryVisible() {
        return dbHelper.getReadableDatabase().query("collage",
                new String[]{"result_path", "result_uri"},
                "is_hidden=0", null, null, null, null);
    }

    /**
     * Matches the stored uri string exactly; a null uri gives null without querying.
     */
    public TwoImage findByUri(Uri uriImage) {
        return uriImage != null ? readFirstImage(dbHelper.getReadableDatabase().query("collage", null, "result_uri=?", new String[]{uriImage.toString()}, null, null, null)) : null;
    }

    public TwoImage findByPath(String path) {
        return path != null ? readFirstImage(dbHelper.getReadableDatabase().query("collage", null, "result_path=?", new String[]{path}, null, null, null)) : null;
    }

    /**
     * The row is deleted first, with no change notification, so that deleteUnreferencedFiles no
     * longer counts its bg_path as a reference.
     */
    public void delete(ContentResolver resolver, TwoImage image) {
        deleteCollageRow(dbHelper.getWritableDatabase(), image, false);
        deleteImageFiles(dbHelper.getReadableDatabase(), resolver, image);
    }

    /**
     * All rows are deleted in one transaction, with a notification only for the last row, and only
     * when onLastNotify is set. Files are deleted after the commit. Example with 3 images: sticky
     * events (3,0), (3,1), (3,2), (3,3).
     */
    public void deleteBatch(ContentResolver resolver, ArrayList<TwoImage> images, boolean onLastNotify, boolean postProgress) {
        if (postProgress) {
            EventBus.getDefault().postSticky(new ProgressEvent(images.size(), 0, null));
        }

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        int i;
        try {
            db.beginTransaction();

            for (i = 0; i < images.size(); ++i) {
                deleteCollageRow(db, images.get(i), onLastNotify && i == images.size() - 1);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // File cleanup runs after endTransaction, so an exception here can't undo the row
        // deletions already committed.
        for (i = 0; i < images.size(); ++i) {
            deleteImageFiles(db, resolver, images.get(i));
            if (postProgress) {
                EventBus.getDefault().postSticky(new ProgressEvent(images.size(), i + 1, null));
            }
        }
    }

    /**
     * A negative id lets SQLite pick the _id; with CONFLICT_REPLACE an existing _id is
     * overwritten. The new id is written back into the image.
     */
    public void insertImage(SQLiteDatabase db, TwoImage image) {
        // Builds a full collage row; omitting _id for negative ids lets SQLite assign a fresh one.
        ContentValues values = new ContentValues(14);
        if (image.getId() >= 0) {
            values.put("_id", image.getId());
        }

        values.put("bg_path", image.getPath());
        values.put("result_path", image.getCachedPath());
        // A missing uri is stored as "", which the readers map back to null and which
        // getLatestImage filters out.
        values.put("result_uri", image.getUri() != null ? image.getUri().toString() : "");
        // A zero version leaves "date" unset. A non-zero version also becomes the cached file's
        // modification time.
        if (image.getVersion() != 0L) {
            values.put("date", image.getVersion());
            if (!TextUtils.isEmpty(image.getCachedPath())) {
                new File(image.getCachedPath()).setLastModified(image.getVersion());
            }
        }

        // Coordinates are stored only when both are non-zero. Example: latitude 0.0 with longitude
        // 12.5 stores neither.
        if (image.getLatitude() != 0.0D && image.getLongitude() != 0.0D) {
            values.put("latitude", image.getLatitude());
            values.put("longitude", image.getLongitude());
        }

        // A null crop is written as SQL NULL, which readImage reads back as a null rect.
        if (image.getCropRect() != null) {
            values.put("bg_crop", TwoImage.rectToString(image.getCropRect()));
        } else {
            values.putNull("bg_crop");
        }

        values.put("bg_rotate", image.getBackgroundRotation());
        // Saving always marks the row visible again.
        values.put("is_hidden", 0);
        // insertWithOnConflict returns -1 on failure, so the image's id becomes -1, the value
        // deleteCollageRow and queryStickers treat as unsaved.
        int newId = (int) db.insertWithOnConflict("collage", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        image.setId(newId);
    }

    public void save(TwoImage image) {
        save(image, true);
    }

    /**
     * Passing notify=false lets a caller save several images and signal RECENT_URI once.
     */
    public void save(TwoImage image, boolean notify) {
        insertImage(dbHelper.getWritableDatabase(), image);
        if (notify) {
            context.getContentResolver().notifyChange(RECENT_URI, null);
        }
    }

    /**
     * Removes rows by result_path and the stickers of collageId, but touches no files. It notifies
     * even when nothing matched.
     */
    public void deleteByPath(String path, int collageId) {
        FrameUtils.checkNotMainThread();

        if (path != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("collage", "result_path=?", new String[]{path});
            StickerStore.deleteStickers(db, collageId);
            context.getContentResolver().notifyChange(RECENT_URI, null);
        }
    }

    /**
     * All inserts share one transaction, so either every row is written or none is. An empty list
     * still sends a notification.
     */
    public void insertAll(ArrayList<TwoImage> images) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            for (TwoImage image : images) {
                insertImage(db, image);
            }

            db.setTransactionSuccessful();
            context.getContentResolver().notifyChange(RECENT_URI, null);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes each non-null path unless a collage row has it as bg_path or a sticker row's args
     * contain it. A null array does nothing.
     */
    public void deleteUnreferencedFiles(String ... paths) {
        if (paths != null) {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();

            for (String path : paths) {
                if (path != null) {
                    boolean exists = false;

                    // sticker args hold JSON, where slashes are escaped
                    Cursor c = db.rawQuery("SELECT EXISTS ( SELECT bg_path FROM collage WHERE bg_path=? ),EXISTS( SELECT sticker_args FROM sticker WHERE sticker_args LIKE ? );", new String[]{
                            path, "%" + path.replace("/", "\\/") + "%"
                    });
                    try {
                        // A null cursor or a missing row leaves exists false, so the file is
                        // deleted.
                        if (c != null && c.moveToFirst() &&
                                (c.getInt(0) == 1 || c.getInt(1) == 1)) {
                            exists = true;
                        }
                    } finally {
                        if (c != null && !c.isClosed()) {
                            c.close();
                        }
                    }

                    if (!exists) {
                        new File(path).delete();
                    }
                }
            }
        }
    }

    /**
     * Returns every collage column plus a sticker count as the last column, newest date first. The
     * LEFT JOIN keeps collages without stickers with a count of 0. The cursor watches RECENT_URI.
     */
    public Cursor queryWithStickers() {
        String sql = "SELECT c.*, COUNT(s.collage_id)" +
                " FROM collage as c" +
                " LEFT JOIN sticker as s" +
                " ON c._id=s.collage_id" +
                " GROUP BY c._id" +
                " ORDER BY date desc";

        Cursor c = dbHelper.getReadableDatabase().rawQuery(sql, null);
        c.setNotificationUri(context.getContentResolver(), RECENT_URI);
        return c;
    }

    /**
     * Without storage read permission, or with "all photos" off, only collage rows are returned;
     * otherwise MediaStore images come first, followed by collage rows.
     */
    public Cursor queryCombined() {
        // When storage can be read, MediaStore images come first in the MergeCursor, then the
        // collage rows.
        boolean hasRead = FrameUtils.canReadExternalStorage(this.context);
        Cursor cursor = queryWithStickers();
        if(hasRead) {
            Cursor images = queryRecentImages(false);
            return new MergeCursor(new Cursor[]{images, cursor});
        }else {
            return cursor;
        }
    }


    /**
     * Nothing is released here; the DbHelper from getInstance stays open.
     */
    @Override
    public void close() {

    }

    /**
     * With storage read permission and "all photos" on, the newest MediaStore image is returned; otherwise the newest
     * visible collage that has a uri.
     */
    public TwoImage getLatestImage() {
        // Each branch reads with the matching reader, since no MergeCursor is used here. If the
        // MediaStore query fails, the result is null with no fallback to collage rows.
        TwoImage image = null;
        boolean hasRead = FrameUtils.canReadExternalStorage(this.context);

        Cursor cursor;
        if (hasRead) {
            cursor = this.queryRecentImages(true);
        } else {
            cursor = dbHelper.getReadableDatabase().query("collage", null,
                    "is_hidden=0 AND result_uri!=''",
                    null, null, null, "date desc LIMIT 1");
        }

        try {
            if (cursor != null && cursor.moveToFirst()) {
                if (hasRead) {
                    image = readMediaImage(cursor);
                } else {
                    image = readImage(cursor);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return image;
    }

}
