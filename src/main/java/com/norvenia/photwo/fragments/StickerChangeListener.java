/*
 * When a sticker is deleted, shows an undo popup holding the sticker's bundle, then redraws the
 * stickers view and refreshes the editor.
 */
package com.norvenia.photwo.fragments;

import com.norvenia.photwo.editor.StickerDeleteListener;
import com.norvenia.stickers.controls.StickerItem;

class StickerChangeListener implements StickerDeleteListener {
    final EditorFragment owner;

    StickerChangeListener(EditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onStickerDeleted(final StickerItem sticker) {
        owner.editorController.showUndoPopup(sticker.toBundle());
        owner.stickersView.invalidate();
        owner.refresh();
    }
}
