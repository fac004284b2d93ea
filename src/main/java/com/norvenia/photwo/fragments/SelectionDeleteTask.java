/*
 * Deletes a given list of images in one batch through the adapter's data source, using the content
 * resolver of the adapter's application context. SelectableCursorAdapter runs it on its own
 * thread.
 */
package com.norvenia.photwo.fragments;

import com.norvenia.photwo.model.TwoImage;

import java.util.ArrayList;

class SelectionDeleteTask implements Runnable {

    final ArrayList<TwoImage> images;
    final SelectableCursorAdapter adapter;

    SelectionDeleteTask(SelectableCursorAdapter adapter, ArrayList<TwoImage> images) {
        this.adapter = adapter;
        this.images = images;
    }

    @Override
    public void run() {
        adapter.dataSource.deleteBatch(adapter.context.getContentResolver(), images, true, true);
    }
}
