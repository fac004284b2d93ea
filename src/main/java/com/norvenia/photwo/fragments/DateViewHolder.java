/*
 * Holds a date row's title, count and thumbnail strip views so bindView can skip repeated lookups.
 */
package com.norvenia.photwo.fragments;

import android.widget.TextView;

import it.sephiroth.android.library.widget.HListView;

class DateViewHolder {

    final DateCursorAdapter adapter;

    TextView titleView;
    TextView countView;
    HListView photoList;

    DateViewHolder(DateCursorAdapter adapter) {
        this.adapter = adapter;
    }
}
