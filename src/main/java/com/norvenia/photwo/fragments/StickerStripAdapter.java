/*
 * Horizontal strip adapter that shows the sticker uris of one StickItem group as thumbnails.
 * StickerGroupAdapter sets the group by reference, swaps it when a row is reused, and then
 * notifies this adapter. Binding asks for a thumbnail uri of size 120 and loads it into the row's
 * image view.
 */
package com.norvenia.photwo.fragments;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.model.StickItem;
import com.norvenia.photwo.utils.UriUtils;

class StickerStripAdapter extends BaseAdapter {

    final SticksStripsFragment fragment;

    private final Context appContext;
    private final LayoutInflater inflater;

    StickItem group;

    public StickerStripAdapter(SticksStripsFragment sticksStripsFragment, Context context) {
        super();
        fragment = sticksStripsFragment;
        inflater = LayoutInflater.from(context);
        appContext = context.getApplicationContext();
    }

    public StickItem getGroup() {
        return group;
    }

    public void setGroup(StickItem group) {
        this.group = group;
    }

    @Override
    public int getCount() {
        // Having no group, or a group without a uri list, counts as empty.
        return group == null || group.uris == null ? 0 : group.uris.size();
    }

    @Override
    public Object getItem(int position) {
        return group.uris.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.grid_photo_item, parent, false);
            // The tag holds the image view itself rather than a holder. If the layout has no icon
            // view, the tag is null and binding is skipped.
            view.setTag(view.findViewById(android.R.id.icon));
        }

        ImageView iv = (ImageView) view.getTag();
        if (iv != null) {
            Uri item = (Uri) getItem(position);

            try {
                item = UriUtils.getThumbnailUri(item, 120);
                UriUtils.loadImage(appContext, item, iv);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        return view;
    }

}
