/*
 * Handles the timeout message: reports dismissal to any pending action, clears it and hides the
 * popup.
 */
package com.norvenia.photwo.controls;

import android.os.Handler;
import android.os.Message;

class UndoHandler extends Handler {
    final UndoPopup popup;

    UndoHandler(UndoPopup popup) {
        this.popup = popup;
    }

    public void handleMessage(Message msg) {
        if (popup.action != null) {
            popup.action.onDismiss();
            popup.clearAction();
        }
        popup.hidePopup();
    }
}
