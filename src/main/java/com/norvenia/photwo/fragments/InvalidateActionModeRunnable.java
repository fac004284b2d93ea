package com.norvenia.photwo.fragments;

import android.support.v7.view.ActionMode;

/**
 * Posted runnable that refreshes the captured action mode, if there is one, so its menu follows
 * the new selection.
 */
class InvalidateActionModeRunnable implements Runnable {

    final GridActionModeCallback target;
    final ActionMode mode;

    InvalidateActionModeRunnable(GridActionModeCallback gridActionModeCallback, ActionMode actionMode) {
        super();
        target = gridActionModeCallback;
        mode = actionMode;
    }

    @Override
    public void run() {
        // The mode is captured when the runnable is created; when none was active, nothing
        // happens.
        if (this.mode != null) {
            this.mode.invalidate();
        }
    }

}
