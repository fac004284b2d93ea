/*
 * Fragment that lists sticker groups in a ListView through a StickerGroupAdapter, with a loader
 * whose callbacks are held in SticksStripsLoaderCallbacks. The click listeners are created once
 * with the fragment and reach the host activity through it. setItems pushes a new group list into
 * the adapter.
 */
package com.norvenia.photwo.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.StickerCollectionStore;
import com.norvenia.photwo.model.StickItem;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.ArrayList;

public class SticksStripsFragment extends Fragment {

    /**
     * Built in onCreate, so it is null before that.
     */
    StickerCollectionStore collectionStore;
    AdapterView.OnItemClickListener itemClickListener = new SticksItemClickListener(this);
    View.OnClickListener stickClickListener = new StickClickListener(this);
    View.OnClickListener stripClickListener = new StripClickListener(this);
    private View view;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new SticksStripsLoaderCallbacks(this);
    private StickerGroupAdapter stickAdapter;

    /**
     * Items passed before onCreateView has created the adapter are dropped.
     */
    public void setItems(ArrayList<StickItem> items) {
        if (stickAdapter != null) {
            stickAdapter.setGroups(items);
            stickAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        collectionStore = new StickerCollectionStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sticks_strips_collection, container, false);
        // 1005 identifies this loader within the fragment's LoaderManager; initLoader reuses an
        // existing loader with that id instead of creating a new one.
        getLoaderManager().initLoader(1005, null, loaderCallbacks);
        stickAdapter = new StickerGroupAdapter(this, getActivity());

        ((ListView) view.findViewById(android.R.id.list)).setAdapter(stickAdapter);

        return view;
    }
}
