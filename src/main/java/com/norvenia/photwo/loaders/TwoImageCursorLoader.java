/*
 * Loads the combined collage cursor from CollageStore for ObserverCursorLoader to deliver and
 * observe. A MergeCursor has moveSecondaryToFirst applied before anything reads it. When an image
 * with a uri is set, the cursor and image go to store.findImagePosition before the cursor is
 * returned.
 */
package com.norvenia.photwo.loaders;

import android.content.Context;
import android.database.Cursor;

import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.database.MergeCursor;
import com.norvenia.photwo.model.TwoImage;

public class TwoImageCursorLoader extends ObserverCursorLoader<CollageStore> {

    private TwoImage image;

    /**
     * Takes effect on the next load.
     */
    public void setImage(TwoImage image) {
        this.image = image;
    }

    public Cursor queryImages(CollageStore store) {
        Cursor cursor = store.queryCombined();

        if (cursor instanceof MergeCursor) {
            ((MergeCursor) cursor).moveSecondaryToFirst();
        }

        if (image != null && image.getUri() != null && cursor != null) {
            store.findImagePosition(cursor, image);
        }

        return cursor;
    }

    public TwoImageCursorLoader(Context context, CollageStore collageStore) {
        super(context, collageStore);
    }

    @Override
    public Cursor queryCursor(CollageStore source) {
        return queryImages(source);
    }

}
