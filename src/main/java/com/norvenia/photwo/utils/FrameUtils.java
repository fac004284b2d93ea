package com.norvenia.photwo.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.norvenia.stickers.frames.Frame;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Saved camera settings (frame, flash mode), the all-photos switch, and the checks around the
 * results folder sync.
 */
public class FrameUtils {

    // A new id whenever a render starts; a sync started under an older id stops.
    private static final AtomicLong syncUid = new AtomicLong(System.currentTimeMillis());

    /**
     * Keys in this file: all_photos, frame, results_dir_modified, flash_mode. Renaming one loses
     * what was saved under it.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("frame_utils", Context.MODE_PRIVATE);
    }

    /**
     * Throws IllegalStateException when called on the main thread.
     */
    public static void checkNotMainThread() {
        // A thread without a looper has null here, so it passes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not run on the main thread");
        }
    }

    /**
     * Whether the gallery may show the device's other photos: only after "all photos" was chosen
     * and while the app may read external storage.
     */
    public static boolean canReadExternalStorage(Context context) {
        // The permission is checked only after "all photos" was chosen.
        return isAllPhotos(context) && context.checkCallingOrSelfPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void enableAllPhotos(Context context) {
        getPrefs(context).edit().putBoolean("all_photos", true).apply();
    }

    public static boolean isAllPhotos(Context context) {
        return getPrefs(context).getBoolean("all_photos", false);
    }

    /**
     * The frame saved last, or the first of FrameList.FRAMES when none was saved.
     */
    public static Frame getDefaultFrame(Context context) {
        String frame = getPrefs(context).getString("frame", null);
        // A frame is stored with toString and read back through new Frame(String), so the two must
        // round-trip.
        return frame != null ? new Frame(frame) : FrameList.FRAMES.get(0);
    }

    public static void saveFrame(Context context, Frame frame) {
        getPrefs(context).edit().putString("frame", frame.toString()).apply();
    }

    public static long getSyncUid() {
        return syncUid.get();
    }

    /**
     * A render writes into the results folder, so any sync started before it stops.
     */
    public static void onProcessingStarted() {
        syncUid.incrementAndGet();
    }

    /**
     * True when the results folder changed since the last check, also across app starts.
     */
    public static boolean isSyncOnStartRequired(Context context) {
        // Both checks share one stored time, so a change seen by either is not reported by the
        // other.
        return isResultsDirChanged(context);
    }

    /**
     * True when a media change also changed the results folder since the last check.
     */
    public static boolean isSyncOnChangeRequired(Context context) {
        return isResultsDirChanged(context);
    }

    // Compares the folder's modification time with the one stored at the last check and stores
    // the new one. A missing folder never needs a sync.
    private static synchronized boolean isResultsDirChanged(Context context) {
        File dir = new File(ImageFileUtils.photoDir);
        // A missing folder leaves the stored time as it was.
        if (!dir.isDirectory()) {
            return false;
        }
        long modified = dir.lastModified();
        SharedPreferences prefs = getPrefs(context);
        // The -1 default makes the first check on an existing folder report a change.
        if (prefs.getLong("results_dir_modified", -1L) == modified) {
            return false;
        }
        prefs.edit().putLong("results_dir_modified", modified).apply();
        return true;
    }

    public static void saveFlashMode(Context context, String mode) {
        getPrefs(context).edit().putString("flash_mode", mode).apply();
    }

    /**
     * The flash mode saved last, or null.
     */
    public static String loadFlashMode(Context context) {
        return getPrefs(context).getString("flash_mode", null);
    }
}
