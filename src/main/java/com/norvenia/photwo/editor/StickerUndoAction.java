package com.norvenia.photwo.editor;

import android.os.Bundle;

import com.norvenia.photwo.controls.UndoAction;

/**
 * Undo action for a deleted sticker. It puts the sticker saved in the bundle back and confirms
 * through the popup callback.
 */
class StickerUndoAction extends UndoAction {
    final EditorMenuController controller;
    final Bundle bundle;

    /**
     * In current use both bundles are the same object.
     */
    StickerUndoAction(EditorMenuController controller, Bundle state, Bundle stickerBundle) {
        // The superclass keeps the state bundle; the sticker comes from the other one.
        super(state);
        this.controller = controller;
        this.bundle = stickerBundle;
    }

    @Override
    public void undo() {
        // The sticker is rebuilt from the bundle passed in at construction.
        controller.stickerView.createStickerFromBundle(bundle);
        controller.stickerView.invalidate();
        // The popup may already be gone, leaving no callback.
        if (controller.popupCallback != null) {
            controller.popupCallback.onConfirm();
        }
    }
}
