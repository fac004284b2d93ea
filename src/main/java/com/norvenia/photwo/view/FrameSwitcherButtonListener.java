/*
 * Handles the frame switcher's three buttons by view id. Previous and next move the pager one page
 * back or forward, and set calls the frame listener's onConfirmed. Clicks are ignored when the
 * view or the pager is null, and confirmation fires only when a listener is attached and the
 * switcher reports itself idle.
 */
package com.norvenia.photwo.view;

import android.view.View;

import com.norvenia.photwo.camera.selfie_collage.R;

class FrameSwitcherButtonListener implements View.OnClickListener {

    final FrameSwitcherView frameSwitcher;

    FrameSwitcherButtonListener(FrameSwitcherView frameSwitcher) {
        this.frameSwitcher = frameSwitcher;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (frameSwitcher.pager == null) {
            return;
        }
        if (v.getId() == R.id.button_previous_frame) {
            frameSwitcher.pager.setCurrentItem(frameSwitcher.pager.getCurrentItem() - 1);
        } else if (v.getId() == R.id.button_next_frame) {
            frameSwitcher.pager.setCurrentItem(frameSwitcher.pager.getCurrentItem() + 1);
        } else if (v.getId() == R.id.button_set) {
            if (frameSwitcher.frameListener != null && frameSwitcher.isIdle()) {
                frameSwitcher.frameListener.onConfirmed();
            }
        }
    }

}
