package com.norvenia.photwo.fragments;

import java.util.ArrayList;

/**
 * Background job that batch-deletes the given images through the adapter's store using the
 * application content resolver.
 */
class SelectionExportTask implements Runnable {

    final ArrayList images;
    final SelectableCursorAdapter adapter;

    SelectionExportTask(SelectableCursorAdapter adapter, ArrayList images) {
        this.adapter = adapter;
        this.images = images;
    }

    @Override
    public void run() {
        adapter.dataSource.deleteBatch(adapter.context.getContentResolver(), images, true, true);
    }
}
