/*
 * Grid adapter that shows a list of photo uris as thumbnails. setPhotos replaces the list by
 * reference, and callers then call notifyDataSetChanged. getView reuses a row only when its tag
 * holds a PhotoGridHolder, asks UriUtils for a thumbnail uri of size 120 for the item, and has it
 * loaded into the row's image.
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
import com.norvenia.photwo.utils.UriUtils;

import java.util.ArrayList;

class PhotoGridAdapter extends BaseAdapter {

    public ArrayList<Uri> photos = new ArrayList<Uri>();

    private final Context appContext;
    private final LayoutInflater inflater;

    PhotoGridAdapter(Context context) {
        appContext = context;
        inflater = LayoutInflater.from(context);
    }

    final void setPhotos(ArrayList<Uri> uris) {
        photos = uris;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setPhotos(null) leaves an empty grid.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null instead of throwing.
        return photos == null || photos.size() <= position ? null : photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        PhotoGridHolder holder;

        if (view != null && view.getTag() instanceof PhotoGridHolder) {
            holder = (PhotoGridHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.grid_photo_item, parent, false);

            holder = new PhotoGridHolder(this);
            holder.image = (ImageView) view.findViewById(android.R.id.icon);
            view.setTag(holder);
        }

        Uri item = (Uri) getItem(position);

        // A failing thumbnail lookup or load is only printed; the row is still returned and may
        // keep the image from its previous use.
        try {
            item = UriUtils.getThumbnailUri(item, 120);
            UriUtils.loadImage(appContext, item, holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

}
