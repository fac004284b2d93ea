/*
 * Shows stored collages in a GridView fed by a cursor loader with id 1002. onViewCreated builds
 * the CollageStore, an adapter that starts without a cursor and the item listeners, then restores
 * saved state and restarts the loader. onLoadFinished passes each cursor to onCursorLoaded, which
 * swaps it into the adapter, toggles the empty view and reapplies the saved scroll state.
 * onLoaderReset detaches the cursor from the adapter.
 */
package com.norvenia.photwo.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.loaders.TwoImageCursorLoader;

public class GridFragment extends AbsGridFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Grid state captured in onViewStateRestored. It is applied once, to the first loaded cursor,
     * and then cleared so later reloads keep the current scroll position.
     */
    private Parcelable listState;
    private CollageStore dataSource;
    private GridView gridView;

    public void onCursorLoaded(final Loader<Cursor> loader, Cursor cursor) {
        try {
            // Closed cursors are ignored, and nothing happens before the adapter exists.
            if (!cursor.isClosed()) {
                if (adapter != null) {
                    View emptyView = null;
                    // The empty view is attached only when there are no rows; otherwise it is
                    // hidden and cleared.
                    if (cursor == null || cursor.getCount() <= 0) {
                        emptyView = getActivity().findViewById(android.R.id.empty);
                    } else {
                        getActivity().findViewById(android.R.id.empty).setVisibility(View.GONE);
                    }
                    // When rows exist, a null empty view is passed, so the grid no longer switches
                    // to the empty view.
                    gridView.setEmptyView(emptyView);
                    adapter.changeCursor(cursor);

                    if (this.listState != null) {
                        gridView.onRestoreInstanceState(this.listState);
                        this.listState = null;
                    }
                    // The options menu is rebuilt after each new cursor.
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        } catch (Throwable err) {
            // catch crash while onCursorLoaded
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every loader id gets the same TwoImageCursorLoader over dataSource.
        switch (id) {
            default:
                return new TwoImageCursorLoader(getActivity(), dataSource);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_screen, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (loader == null) {
            return;
        }
        switch (loader.getId()) {
            // Only the grid's own loader id, 1002, detaches the adapter's cursor.
            case 1002:
                if (adapter != null) {
                    adapter.changeCursor(null);
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getActivity().getApplicationContext();
        dataSource = new CollageStore(context);
        adapter = new PhotoGridCursorAdapter(dataSource, context, null, true);

        gridView = (GridView) view.findViewById(android.R.id.list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new GridItemClickListener(this));
        gridView.setOnItemLongClickListener(new GridItemLongClickListener(this));

        restoreSavedState(savedInstanceState);
        getLoaderManager().restartLoader(1002, getArguments(), this);
        gridView.setClipToPadding(false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // super restores the view hierarchy first, so this captures the grid's restored state for
        // reuse once data has loaded.
        listState = gridView.onSaveInstanceState();
    }
}
