/*
 * Handles a tap on a strip thumbnail: it toggles the thumbnail's selection in selection mode and
 * otherwise opens it through the hosting activity.
 */
package com.norvenia.photwo.fragments;

import android.database.Cursor;
import android.view.View;

import com.norvenia.photwo.CollageGrid;

import it.sephiroth.android.library.widget.AdapterView;

class StripItemClickListener implements AdapterView.OnItemClickListener {
    final GridStripFragment fragment;

    StripItemClickListener(GridStripFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                  int position,
                  long id) {
        // The strip's position is only an index within one group, while the item id is the
        // position in the shared cursor that the fragment's adapter expects.
        position = (int)id;
        if (fragment.adapter == null || !fragment.adapter.isEnabled(position)) {
            return;
        }
        if (fragment.actionMode != null) {
            fragment.updateItemSelection(position, view);
        } else {
            CollageGrid collageGrid = (CollageGrid)fragment.getActivity();
            collageGrid.openCursorItem((Cursor)fragment.adapter.getItem(position));
        }
    }
}
