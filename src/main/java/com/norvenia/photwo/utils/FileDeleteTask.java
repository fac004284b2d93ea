/*
 * Runnable wrapper so ImageFileUtils.deleteFilesAsync can delete the given files on a separate
 * thread.
 */
package com.norvenia.photwo.utils;

import java.io.File;

final class FileDeleteTask implements Runnable {
    final File[] files;

    FileDeleteTask(File[] files) {
        this.files = files;
    }

    @Override
    public void run() {
        ImageFileUtils.deleteFiles(files);
    }
}
