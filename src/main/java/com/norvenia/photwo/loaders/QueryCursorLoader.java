/*
 * Loads the sticker collections matching a fixed query string, calling refreshLoadedState(false)
 * on the store before every query, reloads included; ObserverCursorLoader handles delivery,
 * observing and closing.
 */
package com.norvenia.photwo.loaders;

import android.content.Context;
import android.database.Cursor;

import com.norvenia.photwo.database.StickerCollectionStore;

public class QueryCursorLoader extends ObserverCursorLoader<StickerCollectionStore> {

    private String query;

    public Cursor queryWith(StickerCollectionStore source) {
        source.refreshLoadedState(false);

        return source.queryCollections(query);
    }

    @Override
    public Cursor queryCursor(StickerCollectionStore source) {
        return queryWith(source);
    }

    public QueryCursorLoader(Context context, StickerCollectionStore store, String query) {
        super(context, store);
        this.query = query;
    }
}
