/*
 * Turns touch and sticker events from the editor's sticker view into EditorFragment mode changes.
 * Selecting a sticker pushes TEXT or FOREGROUND mode, and a cancelled gesture returns to
 * BACKGROUND. The undo popup is dismissed on gesture end, sticker removal and selection.
 */
package com.norvenia.photwo.fragments;

import android.view.MotionEvent;

import com.norvenia.photwo.model.EditorMode;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.controls.StickerTouchHandler;
import com.norvenia.stickers.controls.TextSticker;

class EditorStickerListener implements StickerTouchHandler {
    final EditorFragment editor;

    EditorStickerListener(EditorFragment editor) {
        this.editor = editor;
    }

    @Override
    public boolean onTouchDown(MotionEvent e) {
        // In foreground, text or frame mode a tap clears the mode flags; false is returned either way
        // so the view still handles the touch.
        boolean clearsMode = editor.mode.getMode() == EditorMode.Mode.FOREGROUND || editor.mode.getMode() == EditorMode.Mode.TEXT || editor.mode.isFrameSwitchMode();
        if (clearsMode) {
            editor.setMode(0);
        }
        return false;
    }


    @Override
    public void onTouchUp(MotionEvent event) {
        // A tap that lands on no sticker zooms the view toward the tap point; taps on stickers
        // leave the zoom alone.
        StickerItem sticker = editor.stickersView.findStickerAt(event.getX(), event.getY());
        if (sticker == null) {
            editor.stickersView.zoomToTap(event);
        }
    }

    @Override
    public void endGesture() {
        editor.editorController.dismissUndoPopup();
        // In background mode the editing state is kept; in any other mode resetEditing runs once
        // the gesture ends.
        if(editor.mode.getMode() != EditorMode.Mode.BACKGROUND)
            editor.resetEditing();
    }

    @Override
    public void cancelGesture() {
        // A cancelled gesture returns any other mode to BACKGROUND.
        if(editor.mode.getMode() != EditorMode.Mode.BACKGROUND)
            editor.pushState(EditorMode.Mode.BACKGROUND, 0);
    }

    @Override
    public void onStickerAdded(StickerItem stickerItem) {

    }

    @Override
    public void onStickerRemoved(StickerItem stickerItem) {
        editor.editorController.dismissUndoPopup();
        // The text editor is opened for text stickers on selection, so it is closed when one is
        // removed.
        if (stickerItem instanceof TextSticker) {
            editor.hideTextEditor();
        }
    }

    @Override
    public void onStickerSelected(StickerItem stickerItem) {
        editor.editorController.dismissUndoPopup();
        // Text stickers enter TEXT mode and open the text editor; every other sticker enters
        // FOREGROUND mode and refreshes the buttons.
        if (stickerItem instanceof TextSticker) {
            editor.pushState(EditorMode.Mode.TEXT, 0);
            editor.showTextEditor();
        } else {
            editor.pushState(EditorMode.Mode.FOREGROUND, 0);
            editor.updateButtons();
        }
    }

    @Override
    public void onStickerDeselected(StickerItem stickerItem) {

    }
}
