/*
 * Adapts date groups to rows, each with a title, a photo count and a horizontal strip of
 * thumbnails. The row count comes from the groups list, not the cursor, and each group's index is
 * also used as the cursor position when binding. newView builds the row and its holder, and
 * bindView fills it and reuses or creates the strip's PhotoListAdapter, which reads the same
 * cursor. Clicks and long clicks go to the owning fragment's listeners.
 */
package com.norvenia.photwo.fragments;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.database.CollageStore;
import com.norvenia.photwo.loaders.GroupItem;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

class DateCursorAdapter extends SelectableCursorAdapter {

    private final LayoutInflater inflater;

    final GridStripFragment fragment;

    View.OnClickListener dateClickListener = new DateClickListener(this);

    public DateCursorAdapter(GridStripFragment fragment,
                             CollageStore collageStore,
                             Context context,
                             Cursor c,
                             boolean autoRequery) {
        super(collageStore, context, c, autoRequery);

        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the top of the row's inner strip within the row, or -1 when the view or strip is
     * missing; GridScrollListener treats -1 as still in view.
     */
    public int getListTop(View view) {
        if (view != null) {
            View listView = view.findViewById(android.R.id.list);
            if (listView != null) {
                return listView.getTop();
            }
        }
        return -1;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.horizontal_list, parent, false);

        DateViewHolder holder = new DateViewHolder(this);
        holder.photoList = (HListView)view.findViewById(android.R.id.list);
        holder.titleView = (TextView)view.findViewById(android.R.id.text1);
        holder.countView = (TextView)view.findViewById(android.R.id.text2);
        view.setTag(holder);

        return view;
    }

    /**
     * Returns null rather than throwing when groups is unset or the position is past its end.
     */
    public GroupItem getGroup(int position) {
        return groups != null && groups.size() > position ? groups.get(position) : null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        DateViewHolder holder = ((DateViewHolder)view.getTag());
        if (holder != null) {

            // getView moved the cursor to the group's index, so the cursor's position picks the
            // group.
            GroupItem group = groups.get(cursor.getPosition());
            holder.titleView.setText(group.title);
            holder.countView.setText(String.format("%d", group.ids.size()));

            // The group is stored on the title as its tag so the click and long-click handlers can
            // tell which group was tapped.
            holder.titleView.setOnClickListener(dateClickListener);

            holder.titleView.setOnLongClickListener(fragment.thumbLongClickListener);
            holder.titleView.setTag(group);

            HListView list = holder.photoList;

            boolean updateSelection;
            // A recycled row already has a strip adapter, so it is pointed at the new group and
            // the current cursor instead of being rebuilt.
            if (list.getAdapter() instanceof PhotoListAdapter) {
                updateSelection =
                    !group.equals(((PhotoListAdapter)(list.getAdapter())).group);
                ((PhotoListAdapter)(list.getAdapter())).setGroup(group);
                ((PhotoListAdapter)(list.getAdapter())).setCursor(getCursor());
                ((PhotoListAdapter)(list.getAdapter())).notifyDataSetChanged();

                // The strip is reset to its start only when the row now shows a different group;
                // rebinding the same group keeps its scroll position.
                if (updateSelection) {
                    list.setSelectionAfterHeaderView();
                }
            } else {
                PhotoListAdapter adapter = new PhotoListAdapter(this.context, getCursor(), this);
                adapter.setGroup(group);
                list.setAdapter(adapter);
                list.setOnItemClickListener(fragment.itemClickListener);
                list.setOnItemLongClickListener(fragment.itemLongClickListener);
            }
        }
    }

    public void setGroups(ArrayList<GroupItem> groups) {
        this.groups = groups;
    }

    public ArrayList<GroupItem> getGroups() {
        return groups;
    }

    private ArrayList<GroupItem> groups;

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        // Positions the cursor cannot reach get an empty ViewStub instead of a bound row.
        if (mCursor.moveToPosition(position)) {
            if (convertView == null) {
                v = newView(context, mCursor, parent);
            } else {
                v = convertView;
            }
            bindView(v, context, mCursor);
        } else {
            v = new ViewStub(context);
        }
        return v;
    }
}
