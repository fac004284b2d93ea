/*
 * Loads the sticker rows for the TwoImage fixed at construction through
 * StickerStore.queryStickers; every reload repeats that query, and ObserverCursorLoader handles
 * delivery, change observation and closing.
 */
package com.norvenia.photwo.loaders;

import android.content.Context;
import android.database.Cursor;

import com.norvenia.photwo.database.StickerStore;
import com.norvenia.photwo.model.TwoImage;

public class TwoImageRowsLoader extends ObserverCursorLoader<StickerStore> {

    private TwoImage image;

    public Cursor queryWith(StickerStore source) {
        return source.queryStickers(image);
    }

    @Override
    public Cursor queryCursor(StickerStore source) {
        return queryWith(source);
    }

    public TwoImageRowsLoader(Context context, StickerStore store, TwoImage image) {
        super(context, store);
        this.image = image;
    }
}
