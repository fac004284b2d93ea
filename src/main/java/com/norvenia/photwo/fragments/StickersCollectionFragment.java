/*
 * Screen that shows one sticker collection as a photo grid with a title and an apply button.
 * onCreateView builds the grid and its adapter and starts a loader. When the load finishes,
 * showFirstGroup selects the first collection and fills the grid with its uris. The click
 * listeners read the package-visible selected and adapter fields, so nothing they do takes effect
 * until a load has finished.
 */
package com.norvenia.photwo.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.StickerCollectionStore;
import com.norvenia.photwo.model.StickItem;

import java.util.ArrayList;

public class StickersCollectionFragment extends Fragment {

    StickerCollectionStore collectionStore;
    PhotoGridAdapter adapter;
    /**
     * Stays null until showFirstGroup runs with a non-empty list; both click listeners do nothing
     * while it is null.
     */
    StickItem selected;

    private View rootView;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new StickersLoaderCallbacks(this);

    public StickersCollectionFragment() {
        super();
    }

    public void showFirstGroup(ArrayList<StickItem> groups) {
        // Called from the loader, so it ignores results that arrive before the view and adapter
        // exist or that hold no groups.
        if (rootView != null && adapter != null && groups != null && groups.size() != 0) {
            selected = groups.get(0);

            if (selected != null) {
                String title = selected.getTitle(getActivity());
                boolean added = selected.added;

                TextView titleView = (TextView) rootView.findViewById(android.R.id.text1);
                titleView.setText(title);
                // The apply button is hidden for a group that is already marked added.
                rootView.findViewById(android.R.id.button1).setVisibility(added ? View.GONE : View.VISIBLE);

                adapter.setPhotos(selected.uris);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collectionStore = new StickerCollectionStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sticks_collection, container, false);

        rootView.findViewById(android.R.id.button1)
                .setOnClickListener(new ApplyClickListener(this));

        GridView grid = (GridView) rootView.findViewById(R.id.gridView1);
        grid.setOnItemClickListener(new StickerItemClickListener(this));
        adapter = new PhotoGridAdapter(getActivity());
        grid.setAdapter(adapter);

        Bundle args = getArguments();
        // The fragment's arguments go to the loader, whose callbacks read a uid from them to
        // choose the collection that is queried.
        getLoaderManager().initLoader(1005, args, loaderCallbacks);

        return rootView;
    }

}
