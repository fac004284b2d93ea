/*
 * Vertical list adapter where each row is one sticker group: a title, an add button and a
 * horizontal strip of that group's stickers. Rows are recycled by their StickerGroupHolder tag.
 * The title and button carry the group in their tags, so the fragment's shared click listeners
 * know which group was tapped. Each row's strip keeps its own StickerStripAdapter, which is
 * pointed at the new group when the row is reused.
 */
package com.norvenia.photwo.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.model.StickItem;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

class StickerGroupAdapter extends BaseAdapter {

    final SticksStripsFragment fragment;

    private final Context appContext;
    private final LayoutInflater inflater;

    private ArrayList<StickItem> groups;

    public StickerGroupAdapter(SticksStripsFragment sticksStripsFragment, Context context) {
        super();
        fragment = sticksStripsFragment;
        inflater = LayoutInflater.from(context);
        appContext = context.getApplicationContext();
    }

    public void setGroups(ArrayList<StickItem> groups) {
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled view without a holder tag is treated as new and inflated again.
        if (view == null || !(view.getTag() instanceof StickerGroupHolder)) {
            view = inflater.inflate(R.layout.stickers_horizontal_list, parent, false);
            StickerGroupHolder holder = new StickerGroupHolder(this);
            holder.list = (HListView) view.findViewById(android.R.id.list);
            holder.title = (TextView) view.findViewById(android.R.id.text1);
            holder.button = (TextView) view.findViewById(android.R.id.button1);

            // Listeners are attached once per inflated row; the group they act on comes from the
            // view tags set on every bind below.
            holder.title.setOnClickListener(fragment.stickClickListener);
            holder.button.setOnClickListener(fragment.stripClickListener);

            view.setTag(holder);
        }

        StickerGroupHolder holder = (StickerGroupHolder) view.getTag();

        StickItem group = ((StickItem) getItem(position));
        String title = group.getTitle(fragment.getActivity());

        holder.title.setText(title);
        holder.title.setTag(group);
        holder.button.setTag(group);
        // The add button is hidden once the group reports that it is already added.
        holder.button.setVisibility(group.isAdded() ? View.GONE : View.VISIBLE);

        final HListView listView = holder.list;

        if (listView.getAdapter() instanceof StickerStripAdapter) {
            // The comparison runs before setGroup so that it sees the group the strip showed last.
            boolean groupChanged = !group.equals(((StickerStripAdapter) listView.getAdapter()).group);
            ((StickerStripAdapter) listView.getAdapter()).setGroup(group);
            ((StickerStripAdapter) listView.getAdapter()).notifyDataSetChanged();

            if (groupChanged) {
                // Scrolling back to the start only on a real group change keeps the strip's scroll
                // position when the same group is bound again.
                listView.setSelectionAfterHeaderView();
            }
        } else {
            // On a row's first bind, the strip gets its adapter and the fragment's item click
            // listener, once.
            StickerStripAdapter adapter = new StickerStripAdapter(fragment, appContext);
            adapter.setGroup(group);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(fragment.itemClickListener);
        }

        return view;
    }

}
