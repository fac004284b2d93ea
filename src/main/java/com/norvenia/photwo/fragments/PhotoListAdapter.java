/*
 * Feeds one date group's thumbnails to a horizontal strip. Each entry of the group's ids is used
 * as a row position in the shared cursor. Selection is read from and written back to the owning
 * adapter, so the strip and the date list share it. The owner replaces the group and cursor when a
 * row is rebound.
 */
package com.norvenia.photwo.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.loaders.GroupItem;

class PhotoListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context context;

    GroupItem group;

    private Cursor cursor;

    private final int placeholderRes;

    private int thumbnailSize;

    private SelectableCursorAdapter owner;

    public PhotoListAdapter(Context context,
                            Cursor cursor, SelectableCursorAdapter owner) {
        inflater = LayoutInflater.from(context);
        this.context = context.getApplicationContext();
        this.cursor = cursor;
        placeholderRes = R.drawable.image_error_placeholder;
        thumbnailSize = this.context.getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
        this.owner = owner;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public void setGroup(GroupItem group) {
        this.group = group;
    }

    @Override
    public int getCount() {
        return group != null && group.ids != null ? group.ids.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Returns the group's id at this index, or -1 when the group or index is missing. getView and
     * StripItemClickListener treat the result as a cursor position.
     */
    @Override
    public long getItemId(int position) {
        return group != null && group.ids != null && group.ids.size() > position
               ? group.ids.get(position)
               : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_photo_item, parent, false);
            ImageView holder = (ImageView)convertView.findViewById(android.R.id.icon);
            convertView.setTag(holder);
        }

        ImageView holder = ((ImageView)convertView.getTag());
        // An id of -1, a closed cursor or a row the cursor cannot reach leaves the recycled view
        // as it was, with no new image or frame.
        int pos = (int)getItemId(position);
        if (holder != null && cursor != null && !cursor.isClosed()
            && cursor.moveToPosition(pos)) {

            // Selection flags live in the owning adapter and are keyed by cursor position, so a
            // stale flag whose path is no longer selected is cleared there too.
            boolean checked = owner.getSelectedPositions().get(pos);

            if (checked && !owner.getSelectedPaths().contains(CollageStore.getImagePath(cursor))) {
                // stale selection: this item's path is not among the selected ones
                checked = false;
                owner.setItemSelected(pos, false);
            }

            SelectableCursorAdapter.setSelectedFrame(convertView, checked);

            Uri uri = CollageStore.getImageUri(cursor);
            SelectableCursorAdapter.loadImage(context, holder, uri, placeholderRes, thumbnailSize);
        }

        return convertView;
    }
}
