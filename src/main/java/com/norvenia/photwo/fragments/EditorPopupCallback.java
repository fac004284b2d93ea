/*
 * When a popup is confirmed, the EditorFragment is refreshed; when it is dismissed, resetEditing
 * is called on it.
 */
package com.norvenia.photwo.fragments;

class EditorPopupCallback implements PopupCallback {
    final EditorFragment owner;

    EditorPopupCallback(EditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        owner.refresh();
    }

    @Override
    public void onDismiss() {
        owner.resetEditing();
    }
}
