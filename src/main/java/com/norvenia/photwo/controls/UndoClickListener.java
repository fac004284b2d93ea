/*
 * When the undo button is tapped, runs the pending action's undo. It then clears the action and
 * its timeout and hides the popup.
 */
package com.norvenia.photwo.controls;

import android.view.View;

class UndoClickListener implements android.view.View.OnClickListener {
    final UndoPopup popup;

    UndoClickListener(UndoPopup popup) {
        this.popup = popup;
    }

    public void onClick(View v) {
        if (popup.action != null) {
            popup.action.undo();
            popup.clearAction();
        }
        popup.hidePopup();
    }
}
