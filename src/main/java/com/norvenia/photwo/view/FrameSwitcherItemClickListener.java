/*
 * Handles a click on any AdapterView item by calling switchIndicator(false) on the frame switcher,
 * whatever position was clicked.
 */
package com.norvenia.photwo.view;

import android.view.View;
import android.widget.AdapterView;

class FrameSwitcherItemClickListener implements AdapterView.OnItemClickListener {

    final FrameSwitcherView frameSwitcher;

    FrameSwitcherItemClickListener(FrameSwitcherView frameSwitcher) {
        this.frameSwitcher = frameSwitcher;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        frameSwitcher.switchIndicator(false);
    }

}
