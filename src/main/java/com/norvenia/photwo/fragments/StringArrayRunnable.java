package com.norvenia.photwo.fragments;

import com.norvenia.photwo.database.CollageStore;

/**
 * Runs deleteUnreferencedFiles with the given paths, so it can be posted to run later.
 */
class StringArrayRunnable implements Runnable {
    final CollageStore callback;
    final String[] strings;
    final EditorFragment editor;

    StringArrayRunnable(EditorFragment editor, CollageStore callback, String[] strings) {
        this.editor = editor;
        this.callback = callback;
        this.strings = strings;
    }

    @Override
    public void run() {
        callback.deleteUnreferencedFiles(strings);
    }
}
