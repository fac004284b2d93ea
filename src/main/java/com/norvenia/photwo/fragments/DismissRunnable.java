package com.norvenia.photwo.fragments;

/**
 * Posted runnable that refreshes the captured action mode, if there is one, so its menu follows
 * the new selection.
 */
class DismissRunnable implements Runnable {

    final GridActionModeCallback target;
    final android.support.v7.c.a_2 mode;

    DismissRunnable(GridActionModeCallback gridActionModeCallback, android.support.v7.c.a_2 actionMode) {
        super();
        target = gridActionModeCallback;
        mode = actionMode;
    }

    @Override
    public void run() {
        if (this.mode != null) {
            this.mode.d();
        }
    }

}
