/*
 * Loader callbacks that query the sticker collection store and hand the parsed collections to the
 * fragment, which shows the first one. The uid string stored under Intent.EXTRA_UID in the loader
 * arguments is passed to the query loader; without arguments it is null.
 */
package com.norvenia.photwo.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;

import com.norvenia.photwo.database.StickerCollectionStore;
import com.norvenia.photwo.loaders.QueryCursorLoader;

class StickersLoaderCallbacks implements LoaderCallbacks<Cursor> {

    final StickersCollectionFragment fragment;

    StickersLoaderCallbacks(StickersCollectionFragment sticksCollectionFragment) {
        fragment = sticksCollectionFragment;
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
            // Null or closed cursors are skipped, and any error while reading is printed rather
            // than thrown, which leaves the fragment unchanged.
            if (c != null && !c.isClosed()) {
                fragment.showFirstGroup(StickerCollectionStore.readCollections(fragment.getActivity(), c));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String uid = args != null ? args.getString(Intent.EXTRA_UID) : null;
        return new QueryCursorLoader(fragment.getActivity(), fragment.collectionStore, uid);
    }

}
