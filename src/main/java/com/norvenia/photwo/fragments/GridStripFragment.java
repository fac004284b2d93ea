/*
 * Shows photos grouped by date as a vertical list of thumbnail strips, with a horizontal pager of
 * date titles above it. onViewCreated builds both adapters and starts the loader, and
 * onCursorLoaded fills the pager with dates and the list with groups, then swaps in the cursor.
 * Scrolling the list moves the pager through GridScrollListener and selectPageForRange, and
 * choosing a page scrolls the list through PageChangeListener and scrollToDate. scrollState and
 * lastScrollTime are shared with those listeners so neither side drives the other in a loop.
 */
package com.norvenia.photwo.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.loaders.DateGroup;
import com.norvenia.photwo.loaders.DateGroupCursorLoader;
import com.norvenia.photwo.loaders.GroupItem;
import com.norvenia.stickers.gesture.ScreenMetrics;

import java.util.ArrayList;

public class GridStripFragment extends AbsGridFragment
    implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final int CONTENT_LOADER_ID = 1001;

    private CollageStore photoSource;

    DatePagerAdapter dateAdapter;

    ListView photoList;

    ViewPager datePager;

    private Parcelable listState;

    /**
     * GridScrollListener reuses this for hit rectangles so none is allocated per scroll event.
     */
    final Rect hitRect = new Rect();

    /**
     * scrollToDate sets this, and GridScrollListener ignores scrolls for 1500 ms after it.
     */
    long lastScrollTime = 0;

    it.sephiroth.android.library.widget.AdapterView.OnItemClickListener itemClickListener =
            new StripItemClickListener(this);

    it.sephiroth.android.library.widget.AdapterView.OnItemLongClickListener itemLongClickListener =
            new StripItemLongClickListener(this);

    View.OnLongClickListener thumbLongClickListener =
            new ThumbnailLongClickListener(this);

    /**
     * Starts in a non-idle state so the first onScroll call from onCursorLoaded is not skipped.
     */
    int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Captures the list's restored position so onCursorLoaded can reapply it once data
        // arrives; until then the list has no groups to position.
        listState = photoList.onSaveInstanceState();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void scrollToDate(DateGroup dateRange) {
        if (dateRange == null || dateRange.start <= 0 || dateRange.end <= 0 || adapter == null) {
            return;
        }

        // Picks the group whose range end is nearest the page's end minus 2, skipping groups
        // without a two-value range. Example: for end 500 and groups ending at 480 and 520, 498 is
        // 18 from 480 and 22 from 520, so the first group wins.
        long date = dateRange.end - 2;
        ArrayList<GroupItem> groups = ((DateCursorAdapter)adapter).getGroups();
        long lastDelta = Long.MAX_VALUE;
        int position = 0;
        for (int i = 0; i < groups.size(); i++) {
            GroupItem group = groups.get(i);
            if (group.range == null || group.range.length != 2){
                continue;
            }

            long delta = Math.abs(date - group.range[1]);
            if (delta < lastDelta) {
                lastDelta = delta;
                position = i;
            }
        }
        // The time is stamped before scrolling so the resulting scroll events do not move the
        // pager back.
        lastScrollTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            photoList.smoothScrollToPositionFromTop(position, 0, 150);
        } else {
            photoList.setSelection(position);
        }
    }

    void selectPageForRange(long[] selectedDateRange) {
        // Ranges that are missing, not two values long, or not positive are ignored.
        if (dateAdapter == null
            || selectedDateRange == null
            || selectedDateRange.length != 2
            || selectedDateRange[0] <= 0
            || selectedDateRange[1] <= 0) {
            return;
        }

        int position = dateAdapter.findPageForRange(selectedDateRange);

        if (datePager.getCurrentItem() != position) {
            datePager.setCurrentItem(position);
        }

    }

    public void onCursorLoaded(Loader<Cursor> loader,
                               Cursor data) {
        try {
            if (!data.isClosed()) {
                DateGroupCursorLoader cursorLoader = (DateGroupCursorLoader)loader;
                // Dates and groups are set before swapCursor because getCount and bindView read
                // the groups.
                dateAdapter.setDates(cursorLoader.groups);
                ((DateCursorAdapter)adapter).setGroups(cursorLoader.items);

                View emptyView = getActivity().findViewById(android.R.id.empty);
                emptyView.setVisibility(data.getCount() > 0 ? View.GONE: View.VISIBLE);

                adapter.swapCursor(data);

                if (listState != null) {
                    photoList.onRestoreInstanceState(listState);
                    listState = null;
                }

                getActivity().supportInvalidateOptionsMenu();

                // A synthetic scroll syncs the pager with the list's current top. It must run
                // before the state is set to idle, because onScroll returns early when idle.
                scrollListener.onScroll(photoList, photoList.getFirstVisiblePosition(), 0, 0);
                scrollListener.onScrollStateChanged(photoList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

                int screenLength =
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT 
                                ? ScreenMetrics.maxScreenSide
                    : ScreenMetrics.minScreenSide;
                // Counts how many rows fit along the screen's long side in portrait or its short
                // side in landscape, and the pager shows only when there are more groups than
                // that. Example: a length of 1920 and a height of 240 fit 8 rows, so 9 groups show
                // the pager.
                int fittingItems = (int)(screenLength / getResources().getDimension(R.dimen.thumbnail_height));

                boolean isLong = adapter.getCount() > fittingItems;
                datePager.setVisibility(isLong ? View.VISIBLE : View.GONE);
            }
        } catch (Throwable th) {
            // Any failure while applying the result is printed and swallowed, so the rest of this
            // update is skipped.
            th.printStackTrace();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new DateGroupCursorLoader(getActivity(), photoSource);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_strip_screen, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onCursorLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader != null && loader.getId() == CONTENT_LOADER_ID) {
            if (adapter != null) {
                adapter.swapCursor(null);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getActivity().getApplicationContext();

        photoSource = new CollageStore(context);

        datePager = (ViewPager)view.findViewById(R.id.date_list);
        int maxWidth = getResources().getConfiguration().orientation ==
                       Configuration.ORIENTATION_PORTRAIT ? ScreenMetrics.minScreenSide
                                                          : ScreenMetrics.maxScreenSide;
        // A negative margin of about 63% of the screen width, for example -680 for 1080, pulls
        // neighbouring pages inward so several date titles show at once. Six pages on each side
        // stay alive.
        int margin = (int)(maxWidth * -0.63f);
        datePager.setPageMargin(margin);
        datePager.setOffscreenPageLimit(6);

        GestureDetector gestureDetector =
                new GestureDetector(getActivity(), new PageTapListener(this));

        datePager.setOnTouchListener(new PageTouchListener(this, gestureDetector));
        // A null date list leaves the pager empty until the loader delivers dates.
        dateAdapter = new DatePagerAdapter(this, getActivity(), null);


        datePager.setAdapter(dateAdapter);
        datePager.setOnPageChangeListener(new PageChangeListener(this));

        adapter = new DateCursorAdapter(this, photoSource, getActivity(), null, true);

        photoList = (ListView)view.findViewById(android.R.id.list);
        photoList.setAdapter(adapter);

        photoList.setOnScrollListener(scrollListener);

        restoreSavedState(savedInstanceState);

        // restartLoader starts a fresh load even if a loader with this id exists, and its result
        // arrives in onLoadFinished.
        getLoaderManager().restartLoader(CONTENT_LOADER_ID, getArguments(), this);

        photoList.setClipToPadding(false);
    }

    AbsListView.OnScrollListener scrollListener = new GridScrollListener(this);
}
