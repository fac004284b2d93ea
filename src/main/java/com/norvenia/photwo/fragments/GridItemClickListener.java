/*
 * While an action mode exists, taps toggle item selection. Otherwise the host activity, which must
 * implement CollageGrid, opens the cursor of an enabled item.
 */
package com.norvenia.photwo.fragments;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.norvenia.photwo.CollageGrid;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final GridFragment owner;

    GridItemClickListener(GridFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (owner.actionMode != null) {
            owner.updateItemSelection(position, view);
        } else if (owner.adapter.isEnabled(position)) {
            ((CollageGrid) owner.getActivity()).openCursorItem((Cursor) owner.adapter.getItem(position));
        }
    }
}
