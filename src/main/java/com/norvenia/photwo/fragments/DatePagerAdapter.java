/*
 * Serves the date pager's pages, one title view per DateGroup. Pages the pager removes go into a
 * small pool that instantiateItem reuses. titleViews maps each live position to its title so
 * updateSelection can restyle them when the selected page changes. findPageForRange maps a list
 * group's range onto a page index for the fragment.
 */
package com.norvenia.photwo.fragments;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.loaders.DateGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatePagerAdapter extends PagerAdapter {

    private final ArrayList<View> recycledViews = new ArrayList<View>(3);

    private List<DateGroup> dates = new ArrayList<DateGroup>();
    private Map<Integer, TextView> titleViews = new HashMap<Integer, TextView>();

    private Context context;

    final GridStripFragment fragment;

    public DatePagerAdapter(GridStripFragment fragment, Context context, List<DateGroup> initialDates) {
        this.fragment = fragment;
        this.context = context;
        setDates(initialDates);
    }

    /**
     * The page given as selected gets larger text, 18 against 16 dip, and a different colour.
     */
    private void styleTitle(TextView view, boolean selected) {
        if (view != null) {
            view.setTextColor(view.getResources().getColor(selected ? R.color.grid_text_normal : R
                .color.grid_text_highlight));
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selected ? 18 : 16);
        }
    }

    /**
     * Returns the first page whose bounds strictly contain either end of the range after that end
     * is moved 2 inward. Otherwise it returns the page whose end is nearest the range's end, or 0
     * when there are no pages. Example: for range {100, 200} and a page spanning 150 to 250, 198
     * lies between them, so that page is returned at once.
     */
    public int findPageForRange(long[] dateRange) {
        long delta = Long.MAX_VALUE;
        int resultPos = 0;
        for (int i = 0; i < getCount(); i++) {
            DateGroup date = getDate(i);
            if ((dateRange[1] - 2 < date.end && dateRange[1] - 2 > date.start)
                || (dateRange[0] + 2 < date.end && dateRange[0] + 2 > date.start)) {
                return i;
            }
            long endDelta = Math.abs(dateRange[1] - date.end);
            if (endDelta < delta) {
                resultPos = i;
                delta = endDelta;
            }
        }
        return resultPos;
    }

    public DateGroup getDate(int position) {
        return dates != null && dates.size() > position ? dates.get(position) : null;
    }

    /**
     * A null list leaves the current dates untouched; otherwise the items are copied into the
     * adapter's own list.
     */
    public void setDates(List<DateGroup> newDates) {
        if (newDates != null) {
            dates.clear();
            for (DateGroup date : newDates) {
                dates.add(date);
            }
            notifyDataSetChanged();
        }
    }

    public void updateSelection(int selectedIndex) {

        for (Map.Entry<Integer, TextView> entry : titleViews.entrySet()) {
            styleTitle(entry.getValue(), entry.getKey() == selectedIndex);
        }
    }

    @Override
    public void destroyItem(View viewGroup, int position, Object object) {
        ((ViewPager)viewGroup).removeView((View)object);
        recycledViews.add((View)object);
        // Dropping the title keeps updateSelection from styling views that are no longer shown.
        titleViews.remove(position);
    }

    @Override
    public int getCount() {
        return dates == null ? 0 : dates.size();
    }

    @Override
    public Object instantiateItem(View viewGroup, int position) {

        View view;
        // Pooled views are reused first, and a new page is inflated only when the pool is empty.
        if (recycledViews != null && !recycledViews.isEmpty()) {
            view = recycledViews.remove(recycledViews.size() - 1);
        } else {
            LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.date_item, null);
        }

        ((ViewPager)viewGroup).addView(view, 0);
        TextView title = (TextView)view.findViewById(android.R.id.text1);
        DateGroup date = getDate(position);
        if (date != null) {
            title.setText(date.toString());
        }
        // The new title is styled at once against the pager's current page, because
        // updateSelection runs only on page changes.
        titleViews.put(position, title);
        styleTitle(title, position == fragment.datePager.getCurrentItem());
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
