package com.norvenia.photwo;

import com.norvenia.photwo.database.CollageStore;

/**
 * Drops the stored row and sticker rows of a result whose rendering was interrupted by a retake.
 * Runs off the main thread; the collage id is read when the retake happens.
 */
class DeleteResultRunnable implements Runnable {
    final String path;
    final CollageStore store;
    final int collageId;

    DeleteResultRunnable(CameraActivity activity, String path, CollageStore store) {
        this.path = path;
        this.store = store;
        // -1 when there is no current pair; it is passed to deleteByPath as it is.
        this.collageId = activity.twoImage != null ? activity.twoImage.getId() : -1;
    }

    @Override
    public void run() {
        // The path is the result file whose rendering was interrupted.
        store.deleteByPath(path, collageId);
    }
}
