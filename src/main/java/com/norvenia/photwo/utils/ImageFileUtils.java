/*
 * Helpers for the app's photo files: picking a unique JPEG name in the public Pictures/PhoTwo
 * folder, writing bytes, deleting files (optionally on a background thread) and registering or
 * removing images in the MediaStore. registerInMediaStore first looks up an existing row by file
 * path and inserts a new one only when none is found, then stores the resulting Uri and
 * coordinates on the TwoImage. File names come from one shared DateFileNamer, so all name builders
 * share its per-second counter. It also checks JPEG files by extension and magic bytes, reports
 * free external space with negative status codes, and maps MIME types to extensions.
 */
package com.norvenia.photwo.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;

import com.norvenia.photwo.model.ImageFile;
import com.norvenia.photwo.model.Size;
import com.norvenia.photwo.model.TwoImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public class ImageFileUtils {

    private static final String TAG = "CameraStorage";

    /**
     * Resolved once when the class loads; photoDir is its PhoTwo subfolder and is the default
     * target of createImageFile and getFreeSpace.
     */
    public static final String picturesDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
    public static final String photoDir = picturesDir + File.separator + "PhoTwo";

    /**
     * Shared by buildFileName and buildJpegFileName; the quoted IMG is literal text, so a name is
     * IMG_ followed by date and time to the second, plus _N for repeats within that second.
     */
    private static DateFileNamer fileNamer = new DateFileNamer("'IMG'_yyyyMMdd_HHmmss");

    public static File createImageFile() {
        return ImageFileUtils.createImageFile(new File(photoDir));
    }

    public static File createImageFile(File dir) {
        // Creates the folder if absent; the returned File only names a new path, and no file is
        // created here.
        dir.mkdirs();
        return new File(dir, buildJpegFileName());
    }

    /**
     * @param size file size
     * @return human-readable size, e.g. 1.1 KB, 1 MB, 1.3 MB
     */
    public static String formatFileSize(long size) {
        // Zero and negative sizes return "0" before log10 is reached, since log10 has no finite
        // result for them.
        if (size <= 0) {
            return "0";
        }
        final String[] suffix = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Number of 1024 steps: for 1536, log10(1536)/log10(1024) ≈ 1.06 truncates to 1, so
        // 1536/1024 = 1.5 and the result is "1.5 KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#")
                .format(size / Math.pow(1024, digitGroups)) + " " + suffix[digitGroups];
    }

    /**
     * Same naming as buildJpegFileName, with a caller-chosen extension given without the dot.
     */
    public static String buildFileName(String ext) {
        return fileNamer.nextName(System.currentTimeMillis()) + "." + ext;
    }

    public static void deleteImage(ContentResolver resolver, Uri uri) {
        try {
            // Failures are logged, not thrown.
            resolver.delete(uri, null, null);
        } catch (final Throwable th) {
            Log.e(TAG, "Failed to delete image: " + uri);
        }
    }

    public static void registerInMediaStore(
            ContentResolver resolver,
            File file,
            long date,
            ImageFile imageFile,
            TwoImage twoImage) {

        // These stay null and 0 unless the lookup or the insert fills them; they are written to
        // twoImage at the end either way.
        Uri uri = null;
        double latitude = 0;
        double longitude = 0;
        try {
            final String[] projection = new String[]{ImageColumns._ID, ImageColumns.LATITUDE, ImageColumns.LONGITUDE};
            // Looks for an existing MediaStore row whose DATA column equals this file's absolute
            // path.
            Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, projection, ImageColumns.DATA + "=?",
                    new String[]{file.getAbsolutePath()}, null);

            if (cursor != null) {
                try {
                    // Only the first matching row is used.
                    if (cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(ImageColumns._ID));
                        uri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));

                        // Coordinates are read only when both are present, so a row missing either
                        // leaves 0,0.
                        if (!cursor.isNull(cursor.getColumnIndex(ImageColumns.LATITUDE)) &&
                            !cursor.isNull(cursor.getColumnIndex(ImageColumns.LONGITUDE))) {
                            latitude = cursor.getDouble(cursor.getColumnIndex(ImageColumns.LATITUDE));
                            longitude = cursor.getDouble(cursor.getColumnIndex(ImageColumns.LONGITUDE));
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (final Throwable th) {
            // A failed query is printed and falls through to inserting a new row.
            th.printStackTrace();
        }

        if (uri == null) {
            int orientation = imageFile.orientation;
            ContentValues values = new ContentValues(6);
            // A date of 0 is treated as unknown and replaced by the current time for DATE_TAKEN.
            if (date == 0) {
                date = System.currentTimeMillis();
            }
            values.put(Images.Media.DATE_TAKEN, date);
            values.put(ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(ImageColumns.DATA, file.getAbsolutePath());

            values.put(Images.Media.ORIENTATION, orientation);
            String title = file.getName();
            values.put(Images.Media.TITLE, title);
            values.put(Images.Media.DISPLAY_NAME, title);
            values.put(Images.Media.SIZE, file.length());

            // Adds WIDTH and HEIGHT when available; putImageDimensions limits this to Jelly Bean
            // and later.
            putImageDimensions(values, twoImage);

            // latLong must hold exactly two values, latitude then longitude; otherwise no location
            // is stored and twoImage gets 0,0.
            if (imageFile.latLong != null && imageFile.latLong.length == 2) {
                values.put(ImageColumns.LATITUDE, imageFile.latLong[0]);
                values.put(ImageColumns.LONGITUDE, imageFile.latLong[1]);
                latitude = imageFile.latLong[0];
                longitude = imageFile.latLong[1];
            }

            try {
                // On failure uri stays null, so twoImage ends up with a null Uri.
                uri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (final Throwable th) {
                Log.e(TAG, "Failed to write MediaStore" + th);
            }
        }
        twoImage.setUri(uri);
        twoImage.setLatitude(latitude);
        twoImage.setLongitude(longitude);
    }

    public static void registerInMediaStore(ContentResolver resolver, File file, TwoImage twoImage) {
        // Uses the image's version as the taken date when non-zero, else the file's modification
        // time, which is 0 for a missing file and then becomes the current time in the overload.
        final long version = twoImage.getVersion() != 0 ? twoImage.getVersion() : file.lastModified();

        registerInMediaStore(resolver, file, version, new ImageFile(file.getAbsolutePath()), twoImage);
    }

    public static void deleteImageByPath(ContentResolver resolver, String imagePath) {
        try {
            // Removes every MediaStore row whose DATA equals the given path; errors are only
            // logged.
            resolver.delete(Images.Media.EXTERNAL_CONTENT_URI, ImageColumns.DATA + "=?", new
                    String[]{imagePath});
        } catch (final Throwable th) {
            Log.e(TAG, "Failed to delete image: " + imagePath);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void putImageDimensions(ContentValues values, TwoImage twoImage) {
        // The runtime check guards the WIDTH and HEIGHT columns, which @TargetApi alone does not;
        // the size is read from the image's cached path, and a null size leaves the values unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && twoImage != null) {
            final Size size = BitmapLoader.getImageSize(twoImage.getCachedPath());
            if (size != null) {
                values.put(ImageColumns.WIDTH, size.width);
                values.put(ImageColumns.HEIGHT, size.height);
            }
        }
    }

    public static void deleteFilesAsync(File... files) {
        if (files == null || files.length == 0) {
            return;
        }
        // Returns at once; deletion runs on a new thread and the caller gets no result or
        // completion signal.
        new Thread(new FileDeleteTask(files)).start();
    }

    /**
     * Overwrites path with data and returns true only if the write finished; the stream is closed
     * either way, and close errors are ignored.
     */
    public static boolean writeData(File path, byte[] data) {
        FileOutputStream outputStream = null;
        boolean success = false;
        try {
            outputStream = new FileOutputStream(path);
            outputStream.write(data);
            // Set before close, so a close error alone still reports true.
            success = true;
        } catch (final Exception ex) {
            Log.e(TAG, "Failed to write data", ex);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (final Exception ex) {
                // ignore
            }
        }
        return success;
    }

    public static String buildJpegFileName() {
        return fileNamer.nextName(System.currentTimeMillis()) + ".jpg";
    }

    /**
     * Deletes each file in turn; a false return from delete is not reported, and a thrown error is
     * printed without stopping the loop.
     */
    public static void deleteFiles(File... files) {
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            try {
                file.delete();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    // Checks the extension and the JPEG magic bytes
    public static boolean isJpeg(String fileName) {
        boolean isJpeg = false;

        String extension = getFileExtension(fileName);

        // getFileExtension lowercases, so .JPG matches; any other extension returns false without
        // opening the file.
        if (extension != null && (extension.equals("jpg") || extension.equals("jpeg"))) {
            isJpeg = true;
        }

        if (isJpeg) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(fileName);
                int firstByte = fileInputStream.read();
                int secondByte = fileInputStream.read();
                // Reads the first two bytes and accepts FF D8 or FF D9; read returns -1 at end of
                // file, so a file shorter than two bytes fails.
                isJpeg = (firstByte == 0xFF && secondByte == 0xd8) || (firstByte == 0xFF && secondByte == 0xd9);
            } catch (final Throwable t) {
                t.printStackTrace();
                // A missing or unreadable file counts as not JPEG.
                isJpeg = false;
            } finally {
                if (null != fileInputStream) {
                    try {
                        fileInputStream.close();
                    } catch (final Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (!isJpeg) {
                Log.i(TAG, "File extension is Jpeg, but wrong MAGIC (not FFD8 or FFD9). Use SDProcessor");
            }
        }
        return isJpeg;
    }

    public static String getFileExtension(String fileName) {
        String fileExtension = null;
        if (null != fileName) {
            // Uses the last dot, so "a.tar.gz" gives "gz"; a name with no dot or ending in a dot
            // gives null.
            int start = fileName.lastIndexOf(".");
            if ((start != -1) && (fileName.length() != start + 1)) {
                fileExtension = fileName.substring(start + 1).toLowerCase();
                return fileExtension;
            }
        }
        return fileExtension;
    }

    /**
     * Negative results of getFreeSpace: -1 when storage is not mounted or the folder is not
     * writable, -2 while media is being checked, -3 when StatFs fails.
     */
    private static final long SDCARD_FREE_SPACE_DEFAULT = -1;
    private static final long SDCARD_FREE_SPACE_CHECKING = -2;
    private static final long SDCARD_FREE_SPACE_CHECK_FAIL = -3;

    /**
     * Returns free bytes at photoDir, creating the folder first so StatFs has an existing writable
     * path to query.
     */
    public static long getFreeSpace() {
        long freeSpace = SDCARD_FREE_SPACE_DEFAULT;
        String sdcardState = Environment.getExternalStorageState();
        Log.d(TAG, "External storage state=" + sdcardState);
        if (Environment.MEDIA_CHECKING.equals(sdcardState)) {
            freeSpace = SDCARD_FREE_SPACE_CHECKING;
        } else if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            File dir = new File(photoDir);
            dir.mkdirs();
            if (dir.isDirectory() && dir.canWrite()) {
                try {
                    StatFs statFs = new StatFs(photoDir);
                    long availableBlocks = statFs.getAvailableBlocks();
                    long perBlockSize = statFs.getBlockSize();
                    // Available blocks times block size: 1000 blocks of 4096 bytes give 4,096,000
                    // bytes.
                    freeSpace = perBlockSize * availableBlocks;
                } catch (Exception e) {
                    freeSpace = SDCARD_FREE_SPACE_CHECK_FAIL;
                    Log.i(TAG, "Fail to access external storage", e);
                }
            }
        }
        return freeSpace;
    }

    /**
     * Returns the extension without a dot, or null for an unknown or null type; png and webp come
     * from stripping "image/", any type containing "bmp" gives "bmp", and gif is recognized only
     * from API 17.
     */
    public static String getExtByMimeType(String mime) {
        String extension = null;
        if (null != mime) {
            if ("image/jpeg".equals(mime)) {
                extension = "jpg";
            } else if (mime.contains("bmp")) {
                extension = "bmp";
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && "image/gif".equals(mime)) {
                extension = "gif";
            } else if ("image/png".equals(mime)
                    || "image/webp".equals(mime)) {
                extension = mime.replace("image/", "");
            }
        }
        return extension;
    }

    /**
     * Whether an edited photo is saved beside its source rather than in photoDir: true for any
     * folder other than photoDir itself.
     */
    public static boolean shouldSaveToSourceFolder(String path) {
        // Null, or a path with no parent such as a bare file name, returns false; File.equals
        // compares path strings, so the folder must be spelled exactly as photoDir.
        File dir = path != null ? new File(path).getParentFile() : null;
        return dir != null && !dir.equals(new File(photoDir));
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * A name for the app's own copy of a source file, unique by the time it is made, e.g.
     * "copy_1400000000000_IMG_1.jpg".
     */
    public static String getCopyFileName(String fileName) {
        return "copy_" + System.currentTimeMillis() + "_" + fileName;
    }
}
