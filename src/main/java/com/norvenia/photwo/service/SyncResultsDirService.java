/*
 * Reconciles the collage store with the files that JpgFileFilter accepts in
 * ImageFileUtils.photoDir. startSync tags each request with the current sync uid, and
 * onHandleIntent and inspectDir both drop a request whose uid no longer matches. inspectDir
 * compares visible store rows with files on disk. Files without a row are registered and inserted.
 * Rows whose file and MediaStore entry are both gone are deleted. For a row whose file is not
 * listed but whose MediaStore entry exists, its thumbnails are deleted. The number of changes goes
 * to analytics as a bucketed label.
 */
package com.norvenia.photwo.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.model.TwoImage;
import com.norvenia.photwo.utils.AnalyticsHelper;
import com.norvenia.photwo.utils.FrameUtils;
import com.norvenia.photwo.utils.ImageFileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class SyncResultsDirService extends IntentService {

    /**
     * contentResolver and resultDb are set in onHandleIntent before inspectDir runs, and
     * inspectDir depends on that order.
     */
    private FileFilter fileFilter;
    private ContentResolver contentResolver;
    private CollageStore resultDb;

    public SyncResultsDirService() {
        super("SyncResultsDirService");
        fileFilter = new JpgFileFilter(this);
    }

    /**
     * Synchronizes stored results with the files of the results directory
     * @param uid sync id the request was started with
     * @return number of updated records
     */
    private int inspectDir(long uid) {
        int count = 0;
        File resultDir = new File(ImageFileUtils.photoDir);
        // nothing to watch - no folder
        if (resultDir == null || !resultDir.exists()) return 0;

        ArrayList<String> listOfFiles;
        ArrayList<Uri> deletedUris;
        ArrayList<TwoImage> imagesToInsert;
        ArrayList<TwoImage> imagesToDelete;

        // listOfDirContent
        File[] fileArray = resultDir.listFiles(this.fileFilter);
        // A stale uid means a newer sync was requested, so this run does nothing. An empty folder
        // still drops the records of its deleted files.
        if (fileArray == null || uid != FrameUtils.getSyncUid()) {
            return 0;
        }
        // Rows found on disk are removed from this list, so whatever remains is a file with no
        // store row.
        listOfFiles = new ArrayList<>(fileArray.length);
        for (File f: fileArray) {
            listOfFiles.add(f.getAbsolutePath());
        }

        deletedUris = new ArrayList<>(1);

        // looping over database
        Cursor imageCursor = resultDb.queryVisible();
        if (imageCursor != null) {
            try {
                if (imageCursor.moveToFirst()) {
                    do {
                        String path = imageCursor.getString(0);
                        // For example, with files {a, b} and rows {a, c}, only row c goes on to be
                        // checked, and b stays in the list to be inserted.
                        if (!listOfFiles.remove(path)) {
                            Cursor subCursor = null;
                            // проверить, что записи существуют в базе MediaStore
                            // тогда удалить их
                            try {
                                Uri uri = Uri.parse(imageCursor.getString(1));
                                subCursor = this.contentResolver.query(uri, null, null, null, null);
                                // файл не существует на диске
                                if (subCursor == null || !subCursor.moveToFirst() || subCursor.getCount() <= 0) {
                                    deletedUris.add(uri);
                                }
                                else {
                                    // Reaching here means the entry still exists although its file
                                    // was not listed. parseId takes the trailing number, so
                                    // ".../media/42" gives 42, and that image's thumbnails are
                                    // deleted.
                                    long id = ContentUris.parseId(uri);
                                    Cursor thumbCursor = null;
                                    try {
                                        thumbCursor = this.contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,  null, MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[] {id + ""}, null);
                                        if (thumbCursor != null && thumbCursor.getCount() > 0) {
                                            int deleted = this.contentResolver.delete(
                                                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                                                    MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                                                    new String[] {id + ""});
                                            // Each deleted thumbnail row counts toward the total.
                                            count = count + deleted;

                                            Log.d("ContentObserverTest", "SyncResultsDirService delete Thumbnail: " + id);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (thumbCursor != null) {
                                            thumbCursor.close();
                                        }
                                    }
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            finally {
                                if (subCursor != null) {
                                    subCursor.close();
                                }
                            }
                        }
                    } while(imageCursor.moveToNext());
                }
            }
            finally {
                if (imageCursor != null && !imageCursor.isClosed()) {
                    imageCursor.close();
                }
            }
        }
        imagesToInsert = new ArrayList<>(listOfFiles.size());
        for (String path : listOfFiles) {
            try {
                // A file that fails to register is skipped, not counted.
                imagesToInsert.add(imageFromPath(path));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        imagesToDelete = new ArrayList<>(deletedUris.size());
        for (Uri uri: deletedUris) {
            // A uri with no matching store record is ignored.
            TwoImage deleteCandidate = this.resultDb.findByUri(uri);
            if (deleteCandidate != null) {
                imagesToDelete.add(deleteCandidate);
            }
        }
        if (imagesToDelete.size() != 0) {
            // The third argument is true only when nothing will be inserted afterward.
            this.resultDb.deleteBatch(this.contentResolver, imagesToDelete, imagesToInsert.size() == 0, false);
            count = count + imagesToDelete.size();
        }

        if (imagesToInsert.size() != 0) {
            this.resultDb.insertAll(imagesToInsert);
            count = count + imagesToInsert.size();
        }
        return count;
    }

    private TwoImage imageFromPath(String path) {
        // The new record's version is the file's modification time in milliseconds.
        File file = new File(path);
        TwoImage image = new TwoImage();
        image.setPathAndCache(path);
        image.setVersion(file.lastModified());
        ImageFileUtils.registerInMediaStore(this.contentResolver, file, image);
        return image;
    }

    public static void startSync(Context context) {
        Log.d("ContentObserverTest", "SyncResultsDirService startSync");
        // The uid is captured when the request is sent; if getSyncUid has changed by the time the
        // request is handled, it is skipped.
        context.startService(new Intent(context, SyncResultsDirService.class).putExtra(Intent.EXTRA_UID, FrameUtils.getSyncUid()));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("ContentObserverTest", "SyncResultsDirService onHandleIntent");
        if (intent != null) {
            try {
                // A missing extra gives -1, which is processed only if the current uid is also -1.
                long uid = intent.getLongExtra(Intent.EXTRA_UID, -1L);
                if (uid == FrameUtils.getSyncUid()) {
                    this.contentResolver = getContentResolver();
                    this.resultDb = new CollageStore(getApplicationContext());
                    long startTime = System.currentTimeMillis();

                    Log.d("ContentObserverTest", "SyncResultsDirService inspectDir");
                    int photosCount = this.inspectDir(uid);

                    // Counts below 5 are sent exactly; larger ones are bucketed. For example, 7
                    // gives "<10", 45 gives "<50", and both 100 and 150 give ">100".
                    String photosCountImported = "" + (photosCount < 5 ? photosCount : (photosCount < 10 ? "<10" : (photosCount < 20 ? "<20" : (photosCount < 50 ? "<50" : (photosCount < 100 ? "<100" : ">100")))));

                    AnalyticsHelper.getTracker(getApplicationContext()).send(
                        new HitBuilders.TimingBuilder().setCategory("config_action")
                            .setValue(System.currentTimeMillis() - startTime)
                            .setVariable("inspect_results_directory")
                            .setLabel(photosCountImported)
                            .build()
                    );
                }
            } catch (Throwable e) {
                // Any failure is logged and ends this request without crashing the service.
                Log.e("SyncResultsDirService", "inspectDir failed", e);
            }
        }
    }
}
