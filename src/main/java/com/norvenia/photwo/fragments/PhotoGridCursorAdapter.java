/*
 * Binds each cursor row to a grid thumbnail with a selection frame. Selection comes from the
 * inherited position flags, cross-checked against the selected paths, so a flag left on a row
 * whose image changed is cleared during binding. Images load at the thumbnail height with an error
 * placeholder.
 */
package com.norvenia.photwo.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.CollageStore;

class PhotoGridCursorAdapter extends SelectableCursorAdapter {

    private final LayoutInflater inflater;
    private final int errorPlaceholder;
    private int thumbnailHeight;

    public PhotoGridCursorAdapter(CollageStore collageStore, Context context,
            Cursor c, boolean autoRequery) {
        super(collageStore, context, c, autoRequery);

        inflater = LayoutInflater.from(context);
        errorPlaceholder = R.drawable.image_error_placeholder;
        thumbnailHeight = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.grid_photo_item, parent, false);
        ImageView holder = (ImageView)view.findViewById(android.R.id.icon);
        // The ImageView itself is the tag, so bindView needs no holder object.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView holder = ((ImageView)view.getTag());
        if (holder != null) {
            // A row shows as selected only when both checks agree. A flagged position whose path
            // is missing from the selected set is also unflagged in the adapter, not only drawn
            // plain.
            boolean checked = getSelectedPositions().get(cursor.getPosition());
            if (checked && !getSelectedPaths().contains(CollageStore.getImagePath(cursor))) {
                // stale selection: this item's path is not among the selected ones
                checked =  false;
                setItemSelected(cursor.getPosition(), false);
            }
            setSelectedFrame(view, checked);
            Uri uri = CollageStore.getImageUri(cursor);
            loadImage(context, holder, uri, errorPlaceholder, thumbnailHeight);
        }
    }

}
