/*
 * Checks that DateGroupCursorLoader splits collages saved through CollageStore into one group per
 * calendar day, under Robolectric. The test saves rows, loads the cursor, and reads the groups the
 * loader leaves in items. The DbHelper singleton is dropped after each test, so saved rows never
 * reach the next one.
 */
package com.norvenia.photwo.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.norvenia.photwo.loaders.DateGroupCursorLoader;
import com.norvenia.photwo.model.TwoImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupCreatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestDb.reset();
    }

    /**
     * Epoch millis for a local date and hour. clear() first zeroes minutes, seconds and
     * milliseconds, so equal arguments always give equal values. The month is zero-based, like the
     * Calendar constants.
     */
    private static long at(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void collagesOfThreeDaysMakeThreeGroups() {
        CollageStore store = new CollageStore(context);
        long[] dates = {at(2024, Calendar.JANUARY, 5, 12), at(2024, Calendar.MARCH, 1, 9),
                at(2024, Calendar.MARCH, 20, 12), at(2024, Calendar.MARCH, 1, 18)};
        for (int i = 0; i < dates.length; i++) {
            TwoImage image = new TwoImage();
            image.setPath("/pics/bg" + i + ".jpg");
            image.setCachedPath("/pics/r" + i + ".jpg");
            image.setUri(Uri.parse("content://media/external/images/media/" + i));
            image.setVersion(dates[i]);
            store.save(image);
        }

        DateGroupCursorLoader loader = new DateGroupCursorLoader(context, store);
        // Loading fills loader.items as it reads the cursor. The cursor itself is not needed, so
        // it is closed at once.
        loader.loadCursor().close();

        // newest first, as the collage query orders them; one group per day
        assertEquals(3, loader.items.size());
        // Group ids are cursor positions, not save indices. Newest first, position 0 is dates[2]
        // (March 20). Positions 1 and 2 are March 1 at 18:00 and 9:00. Position 3 is January 5.
        assertEquals(Arrays.asList(0), loader.items.get(0).ids);
        assertArrayEquals(new long[]{dates[2], dates[2]}, loader.items.get(0).range);
        assertEquals(Arrays.asList(1, 2), loader.items.get(1).ids);
        // range holds the day's earliest then latest time, here dates[1] then dates[3]. A
        // one-collage day repeats its only time.
        assertArrayEquals(new long[]{dates[1], dates[3]}, loader.items.get(1).range);
        assertEquals(Arrays.asList(3), loader.items.get(2).ids);
        assertArrayEquals(new long[]{dates[0], dates[0]}, loader.items.get(2).range);
    }
}
