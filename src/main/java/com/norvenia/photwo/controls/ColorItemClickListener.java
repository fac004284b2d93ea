/*
 * Handles a tap in the color list. The row id is the color value itself, so it is stored on the
 * picker and marked selected in the adapter. The list is then redrawn and the change announced.
 */
package com.norvenia.photwo.controls;

import android.view.View;

import it.sephiroth.android.library.widget.AdapterView;

class ColorItemClickListener implements AdapterView.OnItemClickListener {
    final ListColorPicker picker;
    final ColorListAdapter adapter;

    ColorItemClickListener(ListColorPicker picker, ColorListAdapter adapter) {
        this.picker = picker;
        this.adapter = adapter;
    }


    public void onItemClick(AdapterView<?> parent, View view, int position,
                                  long id) {
        // ColorListAdapter.getItemId returns the ARGB color as a long, so this cast restores the
        // original int, including negative values.
        int c = (int) id;
        picker.setColor(c);
        adapter.setSelectedColor(c);
        adapter.notifyDataSetChanged();
        picker.notifyColorChanged();
    }
}
