/*
 * Runs whenever the add popup closes. It nulls controller.addPopup, which saveState then treats as
 * closed. It also turns the add button from -45 back to 0 degrees over 200 ms, which undoes the
 * rotation showAddPopup left in place.
 */
package com.norvenia.photwo.editor;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;

class AddPopupDismissListener implements PopupWindow.OnDismissListener {
    final EditorMenuController controller;

    AddPopupDismissListener(EditorMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void onDismiss() {
        this.controller.addPopup = null;

        RotateAnimation anim = new RotateAnimation(-45.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(false);
        anim.setDuration(200);
        controller.addButton.startAnimation(anim);
    }
}
