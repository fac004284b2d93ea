/*
 * Removes a child view from its parent when run, usually after being posted to a Handler.
 */
package com.norvenia.photwo.utils;

import android.view.View;
import android.view.ViewGroup;

final class RemoveViewRunnable implements Runnable {
    final ViewGroup parent;
    final View child;

    RemoveViewRunnable(ViewGroup parent, View child) {
        this.parent = parent;
        this.child = child;
    }

    @Override
    public void run() {
        try {
            parent.removeView(child);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
