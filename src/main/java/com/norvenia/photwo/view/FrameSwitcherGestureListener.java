/*
 * Reacts to a single tap on the frame switcher. While a DrawablePageIndicator is the active
 * indicator, it calls switchIndicator(false). Otherwise it passes the set button to the shared
 * button listener, as if that button were clicked, which may confirm the frame.
 */
package com.norvenia.photwo.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.viewpagerindicator.DrawablePageIndicator;

class FrameSwitcherGestureListener extends GestureDetector.SimpleOnGestureListener {

    final FrameSwitcherView frameSwitcher;

    FrameSwitcherGestureListener(FrameSwitcherView frameSwitcher) {
        this.frameSwitcher = frameSwitcher;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (frameSwitcher.activeIndicator instanceof DrawablePageIndicator) {
            frameSwitcher.switchIndicator(false);
        } else {
            frameSwitcher.buttonClickListener.onClick(frameSwitcher.findViewById(
                    R.id.button_set));
        }
        return super.onSingleTapUp(e);
    }
}
