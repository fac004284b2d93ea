/*
 * Passes its paths to CollageStore.deleteUnreferencedFiles when run, so the deletion happens on
 * whichever thread or executor runs it.
 */
package com.norvenia.photwo.fragments;

import com.norvenia.photwo.database.CollageStore;

class DeleteUnreferencedFilesTask implements Runnable {
    final CollageStore collageStore;
    final String[] paths;
    final EditorFragment editor;

    DeleteUnreferencedFilesTask(EditorFragment editor, CollageStore collageStore, String[] paths) {
        this.editor = editor;
        this.collageStore = collageStore;
        this.paths = paths;
    }

    @Override
    public void run() {
        collageStore.deleteUnreferencedFiles(paths);
    }
}
