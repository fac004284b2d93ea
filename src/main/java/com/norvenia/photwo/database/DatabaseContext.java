/*
 * Keeps SQLite database files in a "databases" directory resolved through UiUtils.getFileInDir on
 * the base context, instead of the base context's usual database location. getDatabasePath builds
 * that path and creates its parent directory. Both openOrCreateDatabase overloads first call
 * copyLegacyDatabase, so an existing file of the same name at the base context's location is moved
 * over before SQLite opens the new path. The mode argument is accepted but never passed on.
 */
package com.norvenia.photwo.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.norvenia.photwo.utils.ImageFileUtils;
import com.norvenia.photwo.utils.UiUtils;

import java.io.File;
import java.io.FileInputStream;

class DatabaseContext extends ContextWrapper {
    private static final String LOG_TAG = "DatabaseContext";

    public DatabaseContext(Context base) {
        super(base);
    }

    /**
     * Copies only when the target is absent and the source exists, so it does its work at most
     * once per database name. The source is deleted only after the copy call returns; if anything
     * throws, the source is kept and the exception is only printed.
     */
    public void copyLegacyDatabase(String name) {
        File targetFile = getDatabasePath(name); // creates directories
        if (targetFile.exists()) return;
        final File sourceFile = getBaseContext().getDatabasePath(name);
        if (!sourceFile.exists()) return;
        if (Log.isLoggable(LOG_TAG, Log.WARN)) {
            Log.w(LOG_TAG, "tryToCopyFromInternal(" + name + ") = " + targetFile.getPath());
        }
        try {
            UiUtils.copyStreamToFile(new FileInputStream(sourceFile), targetFile);
            ImageFileUtils.deleteFiles(sourceFile);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public File getDatabasePath(String name) {
        // Creating the parent here lets callers open the returned file straight away, including
        // copyLegacyDatabase writing into it.
        File result = new File(UiUtils.getFileInDir(getBaseContext(), "databases"), name);
        if (!result.getParentFile().exists()) {
            result.getParentFile().mkdirs();
        }
        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        copyLegacyDatabase(name);
        // The mode flags are dropped; only the path and factory reach SQLite.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    /**
     * @noinspection NullableProblems
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        copyLegacyDatabase(name);
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
