// Stand-in for the media provider of an SDK-19 device (authority "media"): the images table that
// the app registers its collages in, which accepts _data as the device does. The thumbnails table
// answers empty; any other uri (such as the framework's own files/ look-ups) is refused.
package host.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    /** Makes this the device's media store, in place of the host's own: call it before the app runs. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database, so every provider instance starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, datetaken INTEGER,"
                + " date_added INTEGER, mime_type TEXT, orientation INTEGER, title TEXT, _display_name TEXT,"
                + " _size INTEGER, width INTEGER, height INTEGER, latitude REAL, longitude REAL)");
        return true;
    }

    /** content://media/VOLUME/images/media, with or without an /N id. */
    private static boolean isImages(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() >= 3 && path.get(1).equals("images") && path.get(2).equals("media");
    }

    private static boolean isImage(Uri uri) {
        return isImages(uri) && uri.getPathSegments().size() == 4;
    }

    /** The caller's selection, narrowed to the uri's /N id where it has one. */
    private static String where(Uri uri, String selection) {
        if (!isImage(uri)) {
            return selection;
        }
        // The caller's selection is wrapped in brackets so that an OR inside it cannot escape the
        // id check.
        return selection == null || selection.isEmpty() ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] whereArgs(Uri uri, String[] args) {
        if (!isImage(uri)) {
            return args;
        }
        String[] all = args == null ? new String[1] : Arrays.copyOf(args, args.length + 1);
        // The id goes last, to match the trailing "?" that where adds.
        all[all.length - 1] = Long.toString(ContentUris.parseId(uri));
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (!isImages(uri)) {
            // Anything other than images answers an empty cursor. When the caller asks for no
            // columns, a default set is used.
            return new MatrixCursor(projection != null ? projection : new String[]{"_id", "_data", "image_id"});
        }
        Cursor cursor = db.query("images", projection, where(uri, selection), whereArgs(uri, args), null, null, sort);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts go only to the collection uri. An item uri or any other uri gets null.
        if (!isImages(uri) || isImage(uri)) {
            return null;
        }
        Uri image = ContentUris.withAppendedId(uri, db.insert("images", null, values));
        getContext().getContentResolver().notifyChange(uri, null);
        return image;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Other uris change nothing and send no notification.
        int count = isImages(uri) ? db.update("images", values, where(uri, selection), whereArgs(uri, args)) : 0;
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = isImages(uri) ? db.delete("images", where(uri, selection), whereArgs(uri, args)) : 0;
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        if (!isImage(uri)) {
            // A collection gets the directory type. An item gets its stored mime_type, or null
            // when no row has that id.
            return isImages(uri) ? "vnd.android.cursor.dir/image" : null;
        }
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Serves one image's own file; anything else is not found, so the framework keeps the caller's file. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (isImage(uri)) {
            try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    // The mode string, such as "r" or "rw", decides how the stored _data path is
                    // opened.
                    return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
                }
            }
        }
        throw new FileNotFoundException(uri.toString());
    }
}
