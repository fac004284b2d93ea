/*
 * Undoable step that carries a state Bundle. Subclasses implement undo and may react to dismissal.
 */
package com.norvenia.photwo.controls;

import android.os.Bundle;

public abstract class UndoAction {
    Bundle state;

    public UndoAction(Bundle state) {
        this.state = state;
    }
    public abstract void undo();
    public void onDismiss() {}
}
