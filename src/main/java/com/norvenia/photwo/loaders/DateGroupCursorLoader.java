/*
 * Loads the collage cursor and, in the same background pass, splits its rows into dated groups for
 * section headers. buildItems reads each group found by GroupCreator into a GroupItem, then
 * buildGroups folds those items into DateGroups. The first day gets its own group, following items
 * are grouped by weeks ago, and once the month changes they are grouped by calendar month. The
 * list is reversed at the end, and the cursor is returned at the position it had before grouping.
 */
package com.norvenia.photwo.loaders;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import com.norvenia.photwo.adapters.GroupCreator;
import com.norvenia.photwo.database.CollageStore;

import java.util.ArrayList;
import java.util.Collections;

public class DateGroupCursorLoader extends TwoImageCursorLoader {

    public ArrayList<GroupItem> items;
    /**
     * Both lists are replaced on every load and hold the result of the latest one.
     */
    public ArrayList<DateGroup> groups;

    private void buildItems(Cursor cursor) {
        items = new ArrayList<>();

        Context appCtx = getContext().getApplicationContext();

        GroupCreator creator = new GroupCreator(appCtx);

        creator.setCursor(cursor);

        int groupsCount = creator.getGroupCount();

        for (int groupIdx = 0; groupIdx < groupsCount; groupIdx++) {

            GroupItem item = new GroupItem();
            item.title = creator.getTitle(groupIdx);
            item.ids = creator.getIds(groupIdx);
            item.range = creator.getRange(groupIdx);
            items.add(item);
        }
    }

    private void buildGroups() {
        groups = new ArrayList<>();

        final int STATE_DAYS_AGO = 5;
        final int STATE_WEEKS_AGO = 3;
        final int STATE_MONTH = 2;

        DateGroup group = null;

        // The state only advances, from days to weeks to months, and never goes back.
        int state = STATE_DAYS_AGO;

        String prevDay = null;
        String prevWeek = null;
        String prevMonth = null;

        for (GroupItem item : items) {
            // Each item is dated by the end of its range, range[1].
            long dateMillis = item.range[1];

            String day = DateFormat.format("MMyyyyd", dateMillis).toString();
            String week = Integer.toString(DateGroup.weeksAgo(dateMillis));
            String month = DateFormat.format("MMyyyy", dateMillis).toString();

            if (state == STATE_MONTH && month.equals(prevMonth)) {
                group.extendStart(item.range[0]);
                continue;
            }

            if (state == STATE_WEEKS_AGO) {
                if (week.equals(prevWeek)) {
                    group.extendStart(item.range[0]);
                    continue;
                }

                // prevMonth stays null until the first weeks group exists, so the switch to months
                // needs at least one weeks group first.
                if (prevMonth != null && !month.equals(prevMonth)) {
                    state = STATE_MONTH;
                }
            }
            else if (state == STATE_DAYS_AGO) {
                if (day.equals(prevDay)) {
                    group.extendStart(item.range[0]);
                    continue;
                }

                // Only the first day becomes a day group: the first new day after it moves the
                // state to weeks.
                if (groups.size() > 0) {
                    state = STATE_WEEKS_AGO;
                }
            }

            if (state == STATE_DAYS_AGO) {
                group = new DateGroup();
                group.bindRelativeLabel(getContext(), dateMillis, item);
                groups.add(group);
                prevDay = day;
            }
            else {
                DateGroup newGroup = new DateGroup();
                if (state == STATE_WEEKS_AGO) {
                    newGroup.bindWeeksLabel(getContext(), dateMillis, item);
                    prevWeek = week;
                }
                else if (state == STATE_MONTH) {
                    newGroup.bindLabel(dateMillis, item);
                }
                // Clips the new group's end below the start of the group made just before it, so
                // their spans do not overlap.
                newGroup.mergeWith(group);
                groups.add(newGroup);
                group = newGroup;
                prevMonth = month;
            }
        }

        // For items dated today, yesterday and 20 days ago in the previous month, the loop builds
        // a today group, a weeks group with count 1 and a month group, and the reversal puts the
        // month group first.
        Collections.reverse(groups);
    }

    public DateGroupCursorLoader(Context context, CollageStore collageStore) {
        super(context, collageStore);
    }

    @Override
    public Cursor loadInBackground() {
        return loadCursor();
    }

    @Override
    public Cursor loadCursor() {
        Cursor cursor = super.loadCursor();

        if (cursor != null) {
            int position = cursor.getPosition();

            buildItems(cursor);

            buildGroups();

            // A position of -1 means before the first row and is not restored.
            if (position >= 0) {
                cursor.moveToPosition(position);
            }
        }

        return cursor;
    }

}
