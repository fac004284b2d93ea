/*
 * Applies each frame picked in the frame selector to the editor's sticker view, then redraws and
 * refreshes the editor; on confirm it clears the mode with setMode(0).
 */
package com.norvenia.photwo.fragments;

import com.norvenia.photwo.view.FrameSelectionListener;
import com.norvenia.stickers.frames.Frame;

class FrameSelectListener implements FrameSelectionListener {
    final EditorFragment editor;

    FrameSelectListener(EditorFragment editor) {
        this.editor = editor;
    }

    @Override
    public void onFrameSelected(Frame frame) {
        editor.stickersView.setFrame(frame);
        editor.invalidateView();
        editor.refresh();
    }

    @Override
    public void onConfirmed() {
        editor.setMode(0);
    }
}
