package com.norvenia.photwo.editor;

import android.os.Bundle;

/**
 * Reopens the undo popup with the saved bundle once the view is ready.
 */
class RestoreUndoPopupRunnable implements Runnable {
    final EditorMenuController controller;
    final Bundle bundle;

    RestoreUndoPopupRunnable(EditorMenuController controller, Bundle bundle) {
        this.controller = controller;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // Posted so the popup opens only once the view is ready.
        controller.showUndoPopup(bundle);
    }
}
