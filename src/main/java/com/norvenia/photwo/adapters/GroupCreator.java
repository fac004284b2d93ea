package com.norvenia.photwo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.norvenia.photwo.database.CollageStore;

import java.util.ArrayList;

/**
 * Splits the rows of a collage cursor into days. Rows are read in cursor order, and each run of
 * rows taken on one calendar day is a group: its date as title, its cursor positions as ids and
 * its {earliest, latest} date as range.
 */
public class GroupCreator {

    private final Context context;

    private final ArrayList<String> titles = new ArrayList<String>();

    private final ArrayList<ArrayList<Integer>> ids = new ArrayList<ArrayList<Integer>>();

    private final ArrayList<long[]> ranges = new ArrayList<long[]>();

    public GroupCreator(Context context) {
        this.context = context;
    }

    /**
     * Earlier groups are always dropped first, so a null or empty cursor leaves no groups.
     */
    public void setCursor(Cursor cursor) {
        titles.clear();
        ids.clear();
        ranges.clear();
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }

        // Null makes the first row always start a group.
        String prevDay = null;
        do {
            long date = CollageStore.getLocation(cursor).dateTaken;
            // Day key in local time; for example, two rows taken on the same day both give
            // "20240115" style keys and share a group.
            String day = DateFormat.format("yyyyMMdd", date).toString();
            // Only adjacent rows are merged, so a day that comes back later in the cursor starts a
            // new group.
            if (!day.equals(prevDay)) {
                titles.add(DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
                ids.add(new ArrayList<Integer>());
                ranges.add(new long[]{date, date});
                prevDay = day;
            }
            int group = ids.size() - 1;
            // Cursor positions are stored, not row ids.
            ids.get(group).add(cursor.getPosition());
            long[] range = ranges.get(group);
            // Rows inside a day need not be in date order, so both ends are widened per row.
            range[0] = Math.min(range[0], date);
            range[1] = Math.max(range[1], date);
        } while (cursor.moveToNext());
    }

    public int getGroupCount() {
        return titles.size();
    }

    public String getTitle(int group) {
        return titles.get(group);
    }

    /**
     * The live list is returned, not a copy.
     */
    public ArrayList<Integer> getIds(int group) {
        return ids.get(group);
    }

    public long[] getRange(int group) {
        return ranges.get(group);
    }
}
