/*
 * Selects a whole date group when its title is tapped during selection mode, then refreshes the
 * action mode's title and menu.
 */
package com.norvenia.photwo.fragments;

import android.view.View;

import com.norvenia.photwo.loaders.GroupItem;

class DateClickListener implements View.OnClickListener {
    final DateCursorAdapter adapter;

    DateClickListener(DateCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Outside selection mode, or without a GroupItem tag (bindView sets one), the tap does
        // nothing.
        if (adapter.fragment.actionMode == null || v == null
            || !(v.getTag() instanceof GroupItem)) {
            return;
        }

        GroupItem groupItem = (GroupItem)v.getTag();

        adapter.setItemsSelected(groupItem.ids);
        adapter.fragment.updateActionModeTitle();
        adapter.fragment.actionMode.invalidate();
    }
}
