/*
 * Refreshes the editor on every touch, then passes the event to the plus control unless crop or
 * perspective mode is on. In those two modes onTouch returns false without calling handleTouch.
 */
package com.norvenia.photwo.fragments;

import android.view.MotionEvent;
import android.view.View;

class EditorTouchListener implements View.OnTouchListener {
    final EditorFragment owner;

    EditorTouchListener(EditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        owner.refresh();
        return !owner.mode.isCropMode() && !owner.mode.isPerspectiveMode() &&
                owner.plusControl.handleTouch(owner.stickersView, event);
    }
}
