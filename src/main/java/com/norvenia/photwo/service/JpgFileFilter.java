/*
 * Accepts only regular, non-hidden files whose name ends in ".jpg" in any letter case, so
 * directories and other image types are filtered out.
 */
package com.norvenia.photwo.service;

import java.io.File;
import java.io.FileFilter;

class JpgFileFilter implements FileFilter {

    final SyncResultsDirService service;

    JpgFileFilter(SyncResultsDirService service) {
        this.service = service;
    }

    @Override
    public boolean accept(File pathname) {
        return !pathname.isDirectory() &&
                pathname.isFile() &&
                !pathname.isHidden() &&
                pathname.getName().toLowerCase().endsWith(".jpg");
    }
}
