/*
 * Describes one labelled span of time, start to end in milliseconds, that heads a run of grouped
 * items. Each bind method copies the span from a GroupItem's range and sets the label: a month
 * name, a relative day such as today, or a number of weeks ago. mergeWith and extendStart then
 * adjust the bounds as neighbouring groups form, and equals and hashCode compare span and label
 * together.
 */
package com.norvenia.photwo.loaders;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.norvenia.photwo.camera.selfie_collage.R;

public class DateGroup {

    public String label;

    public long start;

    public long end;

    /**
     * Counts whole weeks elapsed since the date and adds one, so a date less than a week old gives
     * 1; a date ten days old gives 1 + 1 = 2.
     */
    public static int weeksAgo(long dateMillis) {
        double weeksAgo = (System.currentTimeMillis() - dateMillis) / DateUtils.WEEK_IN_MILLIS;
        return ((int) Math.floor(weeksAgo)) + 1;
    }

    public void bindLabel(long dateMillis, GroupItem item) {
        start = item.range[0];
        end = item.range[1];

        // Dates under 364 days old, or in the future, get a bare month name; older dates also get
        // the year, e.g. the pattern LLLL yyyy.
        String yearSuffix = (System.currentTimeMillis() - dateMillis < (DateUtils.DAY_IN_MILLIS * 364l)) ? "" : " yyyy";

        String patternLocal = "LLLL" + yearSuffix;
        String patternCompat = "MMMM" + yearSuffix;

        String pattern = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) ? patternCompat : patternLocal;

        label = DateFormat.format(pattern, dateMillis).toString();
        // If the formatter left the LLLL letters unexpanded in its output, the label is formatted
        // again with the MMMM pattern.
        if (label.contains("LLLL")) {
            label = DateFormat.format(patternCompat, dateMillis).toString();
        }
    }

    public void bindRelativeLabel(Context context, long dateMillis, GroupItem item) {
        start = item.range[0];
        end = item.range[1];

        Time time = new Time();
        time.set(dateMillis);

        // Each Julian day is taken with the UTC offset in force at that instant, so the two
        // moments are compared as local calendar days.
        int julianDaysAgo = Time.getJulianDay(dateMillis, time.gmtoff);

        time.set(System.currentTimeMillis());

        julianDaysAgo -= Time.getJulianDay(System.currentTimeMillis(), time.gmtoff);

        julianDaysAgo = Math.abs(julianDaysAgo);

        // Only a past date on the current calendar day is labelled today; every other date gets a
        // relative span at day resolution.
        if (System.currentTimeMillis() > dateMillis && julianDaysAgo == 0) {
            label = context.getString(R.string.today);
        }
        else {
            label = DateUtils.getRelativeTimeSpanString(dateMillis, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, 0).toString();
        }
    }

    public void mergeWith(DateGroup nextGroup) {
        if (nextGroup == null) {
            return;
        }

        // Pulls end back to one millisecond before the other group's start, e.g. end 1200 and next
        // start 1000 give 999; a null group changes nothing.
        end = Math.min(nextGroup.start - 1, end);
    }

    public void extendStart(long newStart) {
        // Start only ever moves earlier, and non-positive values are ignored.
        if (newStart <= 0) {
            return;
        }

        start = Math.min(newStart, start);
    }

    public void bindWeeksLabel(Context context, long dateMillis, GroupItem item) {
        start = item.range[0];
        end = item.range[1];

        int weeksAgo = weeksAgo(dateMillis);

        if (weeksAgo > 0) {
            label = context.getResources().getQuantityString(R.plurals.num_weeks_ago, weeksAgo, weeksAgo);
        }
        else {
            label = DateUtils.getRelativeTimeSpanString(dateMillis, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, 0).toString();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof DateGroup)) {
            return false;
        }

        DateGroup group = (DateGroup) o;

        return start == group.start && end == group.end && !(label != null ? !label.equals(group.label) : group.label != null);
    }

    @Override
    public int hashCode() {
        int result = (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (end ^ (end >>> 32));
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return label;
    }
}
