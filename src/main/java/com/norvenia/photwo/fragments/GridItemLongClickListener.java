/*
 * A long press switches the grid fragment into selection mode. Returning false leaves the event
 * unconsumed.
 */
package com.norvenia.photwo.fragments;

import android.view.View;
import android.widget.AdapterView;

class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final GridFragment owner;

    GridItemLongClickListener(GridFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        owner.setSelectionMode(true);
        return false;
    }
}
