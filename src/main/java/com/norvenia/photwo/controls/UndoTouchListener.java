/*
 * Touch listener for the undo button that always returns false. The touch is therefore not
 * consumed and the click listener still receives the tap.
 */
package com.norvenia.photwo.controls;

import android.view.MotionEvent;
import android.view.View;

class UndoTouchListener implements android.view.View.OnTouchListener {
    final UndoPopup popup;

    UndoTouchListener(UndoPopup popup) {
        this.popup = popup;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
