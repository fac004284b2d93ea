/*
 * Loader callbacks for the sticker strips screen. The loader queries the fragment's collection
 * store with no uid, and each finished cursor is read into a list of collections that is passed to
 * the fragment's setItems.
 */
package com.norvenia.photwo.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;

import com.norvenia.photwo.database.StickerCollectionStore;
import com.norvenia.photwo.loaders.QueryCursorLoader;

class SticksStripsLoaderCallbacks implements LoaderCallbacks<Cursor> {

    final SticksStripsFragment fragment;

    SticksStripsLoaderCallbacks(SticksStripsFragment sticksStripsFragment) {
        fragment = sticksStripsFragment;
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        onCursorLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor c) {
        try {
            // A null or closed cursor is ignored, and any failure while reading is only printed,
            // so the strips keep their previous items.
            if (c != null && !c.isClosed()) {
                fragment.setItems(StickerCollectionStore.readCollections(fragment.getActivity(), c));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new QueryCursorLoader(fragment.getActivity(), fragment.collectionStore, null);
    }

}
