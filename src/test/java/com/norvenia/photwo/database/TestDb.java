package com.norvenia.photwo.database;

import java.lang.reflect.Field;

/**
 * Drops the DbHelper singleton, so each test opens photwo.db in its own application's files.
 */
public final class TestDb {
    public static void reset() throws Exception {
        // The private static field is read by name; renaming it breaks every test's teardown.
        Field field = DbHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        DbHelper helper = (DbHelper) field.get(null);
        if (helper != null) {
            // Closed first so the open database does not outlive its test.
            helper.close();
        }
        field.set(null, null);
    }
}
