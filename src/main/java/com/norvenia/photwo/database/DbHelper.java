/*
 * Holds the single SQLiteOpenHelper for "photwo.db" at schema version 9, opened through
 * DatabaseContext so that the file lives in the redirected directory. onCreate builds the collage,
 * sticker and palette tables and then runs the asset script sticker_collection.sql. onUpgrade
 * picks one of three paths by old version: a full rebuild, a rebuild plus migration of the legacy
 * recent table through RecentMigrator, or cumulative column and table additions. executeScript is
 * shared by onCreate and the upgrade path and splits the asset into statements on lines ending in
 * ";".
 */
package com.norvenia.photwo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class DbHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = "DBHelper";

    /**
     * Volatile so the double-checked locking in getInstance never sees a half-built instance.
     */
    private static volatile DbHelper instance;

    private final Context context;

    /**
     * Raising the version number here is what makes SQLiteOpenHelper call onUpgrade on existing
     * installs. The plain context is kept for asset access in executeScript.
     */
    private DbHelper(Context context) {
        super(new DatabaseContext(context), "photwo.db", null, 9);
        this.context = context;
    }

    public static DbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DbHelper.class) {
                if (instance == null) {
                    // The application context is used so the singleton never holds on to an
                    // Activity.
                    instance = new DbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Reads the asset line by line, dropping empty lines and lines starting with "--", and gathers
     * lines into one statement until a line ends with ";". That end check also runs on dropped
     * comment lines, so a comment ending in ";" closes the statement too. Example: "INSERT INTO t"
     * then "VALUES (1);" become one execSQL call. A failing statement is logged and the rest of
     * the script still runs.
     */
    private void executeScript(SQLiteDatabase db, String name) {
        try {
            final InputStream inputStream = context.getAssets().open(name);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            do {
                final StringBuilder sql = new StringBuilder(1000);
                // When readLine returns null the inner loop ends with line null, which also ends
                // the outer do-while after this last statement.
                while ((line = reader.readLine()) != null) {
                    if (!TextUtils.isEmpty(line) && !line.startsWith("--")) {
                        sql.append(line).append("\n");
                    }
                    if (line.endsWith(";")) {
                        break;
                    }
                }
                try {
                    String statement = sql.toString();
                    // Trailing blank or comment-only lines give an empty builder, which is skipped
                    // instead of passed to execSQL.
                    if (!TextUtils.isEmpty(statement)) {
                        db.execSQL(statement);
                    }
                } catch (Throwable ex) {
                    // The log tag here is the last line read, which is null if the failing
                    // statement was the final one in the file.
                    Log.e(LOG_TAG, line, ex);
                }
            } while (line != null);
            inputStream.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, "runCreateScript", e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //noinspection SpellCheckingInspection
        db.execSQL("CREATE TABLE collage ("
                + "_id  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "bg_path TEXT NOT NULL,"
                + "result_path TEXT NOT NULL,"
                + "result_uri TEXT NOT NULL,"
                + "date LARGEINT DEFAULT (CAST(strftime('%s','now')*1000 as LARGEINT)),"
                + "is_hidden BOOLEAN DEFAULT 0,"
                + "latitude DOUBLE,"
                + "longitude DOUBLE,"
                + "bg_crop TEXT,"
                + "bg_rotate FLOAT"
                + ")");
        db.execSQL("CREATE TABLE sticker ("
                + "_id  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "collage_id INTEGER NOT NULL,"
                + "rect TEXT NOT NULL,"
                + "rotation FLOAT NOT NULL,"
                + "sort_pos INTEGER NOT NULL DEFAULT 0,"
                + "sticker_type INTEGER NOT NULL,"
                + "sticker_args TEXT NOT NULL"
                + ")");

        db.execSQL("CREATE TABLE palette ("
                + "pal_source TEXT NOT NULL PRIMARY KEY,"
                + "pal_color INTEGER"
                + ")");

        // Runs after all three tables exist, both on fresh installs and when onUpgrade calls
        // onCreate to rebuild.
        executeScript(db, "sticker_collection.sql");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");

        try {
            // Below 3 the old data is dropped and the schema rebuilt. From 3 to 4 the schema is
            // rebuilt and the old recent table migrated. From 5 up the steps are cumulative, so
            // version 5 gets bg_crop, palette, bg_rotate and the script.
            if (oldVersion < 3) {
                db.execSQL("DROP TABLE IF EXISTS recent");
                onCreate(db); // auto create all tables
            } else if (oldVersion < 5) {
                // Version 4 already has a sticker table; it is dropped so the CREATE TABLE sticker
                // in onCreate does not fail.
                if (oldVersion == 4) {
                    db.execSQL("DROP TABLE IF EXISTS sticker");
                }
                onCreate(db);

                // Must run after onCreate has made the collage and sticker tables and before
                // recent is dropped, since it reads recent and writes into both.
                new RecentMigrator().migrateRecentToCollages(db);

                db.execSQL("DROP TABLE IF EXISTS recent");
            } else {
                // Each check covers every older version, so the steps add up. Example: from 6,
                // palette is created, bg_rotate is added and the script runs, but bg_crop is
                // skipped; from 8 only the script runs.
                if (oldVersion == 5) {
                    db.execSQL("ALTER TABLE collage ADD COLUMN " +
                            "bg_crop TEXT");
                }

                if (oldVersion == 5 || oldVersion == 6) {
                    db.execSQL("CREATE TABLE palette ("
                            + "pal_source TEXT NOT NULL PRIMARY KEY,"
                            + "pal_color INTEGER"
                            + ")");
                }

                if (oldVersion <= 7) {
                    db.execSQL("ALTER TABLE collage ADD COLUMN " +
                            "bg_rotate FLOAT");
                }

                if (oldVersion < 9) {
                    executeScript(db, "sticker_collection.sql");
                }
            }
        } catch (Exception e) {
            // Any failure in the chosen path aborts the upgrade with this message; the original
            // exception is not attached.
            throw new RuntimeException("Clear application data!");
        }
    }
}
