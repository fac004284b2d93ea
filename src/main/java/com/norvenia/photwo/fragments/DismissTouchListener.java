/*
 * Dismisses the details dialog on touch. On the list, only a press outside the info panel
 * dismisses, and other presses and moves are ignored. On any other view, any touch dismisses.
 */
package com.norvenia.photwo.fragments;

import android.view.MotionEvent;
import android.view.View;

class DismissTouchListener implements View.OnTouchListener {

    final ImageDetailsDialogFragment dialog;

    DismissTouchListener(ImageDetailsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == android.R.id.list && dialog.infoPanel != null && event != null) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // tmpRect is shared with the dialog so no Rect is allocated per touch.
            dialog.infoPanel.getHitRect(dialog.tmpRect);
            if (dialog.tmpRect.contains((int)event.getX(), (int)event.getY())) {
                return false;
            }
        }
        dialog.dismiss();
        return false;
    }
}
