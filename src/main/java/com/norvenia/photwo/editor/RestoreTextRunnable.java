package com.norvenia.photwo.editor;

import android.os.Bundle;

/**
 * Reopens the text input with the saved bundle once the view is ready.
 */
class RestoreTextRunnable implements Runnable {
    final EditorMenuController controller;
    final Bundle bundle;

    RestoreTextRunnable(EditorMenuController controller, Bundle bundle) {
        this.controller = controller;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        controller.showTextInput(bundle);
    }
}
