/*
 * Positions 0 to items.size() - 1 are the own ShareTargetItems, and each later position maps onto
 * the share list by subtracting that count. Setting a share list registers an observer that passes
 * its changes on as notifyDataSetChanged, so a re-sort by setQueryIntent refreshes the grid. Both
 * kinds of entry use the platform's activity_list_item row.
 */
package com.norvenia.photwo.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The share grid: the app's own items first, then the targets of the share list.
 */
public class ShareTargetAdapter extends BaseAdapter {

    private final Context context;

    private final LayoutInflater inflater;

    private final ArrayList<ShareTargetItem> items = new ArrayList<ShareTargetItem>();

    /**
     * Passes the share list's notifyChanged on to this adapter's own observers.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    private ShareList shareList;

    public ShareTargetAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    public void addItem(ShareTargetItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void setShareList(ShareList shareList) {
        this.shareList = shareList;
        // Observable.registerObserver throws IllegalStateException when this observer is already
        // registered, so the same list cannot be set twice.
        shareList.registerObserver(observer);
        notifyDataSetChanged();
    }

    public ShareList getShareList() {
        return shareList;
    }

    /**
     * The share list target at an adapter position past the own items.
     */
    public ResolveInfo getTarget(int position) {
        // Needs a share list and a position at or past items.size(): with 2 own items, position 5
        // is target 3.
        return shareList.getTarget(position - items.size());
    }

    @Override
    public int getCount() {
        // Before a share list is set, only the own items are counted.
        return items.size() + (shareList != null ? shareList.getTargetCount() : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : getTarget(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.activity_list_item, parent, false);
        TextView label = (TextView) view.findViewById(android.R.id.text1);
        ImageView icon = (ImageView) view.findViewById(android.R.id.icon);

        Object item = getItem(position);
        if (item instanceof ShareTargetItem) {
            label.setText(((ShareTargetItem) item).titleRes);
            icon.setImageResource(((ShareTargetItem) item).iconRes);
        } else {
            // The label and icon are loaded from the package manager on every bind.
            PackageManager pm = context.getPackageManager();
            label.setText(((ResolveInfo) item).loadLabel(pm));
            icon.setImageDrawable(((ResolveInfo) item).loadIcon(pm));
        }
        return view;
    }
}
