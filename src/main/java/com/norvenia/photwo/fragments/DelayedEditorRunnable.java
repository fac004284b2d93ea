/*
 * Calls updateSaveButton(true) on the editor when run, printing and swallowing any Exception it
 * throws.
 */
package com.norvenia.photwo.fragments;

class DelayedEditorRunnable implements Runnable {
    final EditorFragment editor;

    DelayedEditorRunnable(EditorFragment editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        try {
            editor.updateSaveButton(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
