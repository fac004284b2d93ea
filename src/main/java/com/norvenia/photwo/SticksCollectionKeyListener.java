/*
 * Dialog key listener that, on Back, cancels and destroys loader 1003 and dismisses the progress
 * dialog.
 */
package com.norvenia.photwo;

import android.content.DialogInterface;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.KeyEvent;

class SticksCollectionKeyListener implements DialogInterface.OnKeyListener {
    final SticksCollection collection;

    SticksCollectionKeyListener(SticksCollection collection) {
        this.collection = collection;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Loader<?> loader = collection.getSupportLoaderManager().getLoader(1003);
            if (loader instanceof AsyncTaskLoader) {
                // loaderArgs is cleared only when the loader is an AsyncTaskLoader, just before
                // its load is cancelled.
                collection.loaderArgs = null;
                ((AsyncTaskLoader<?>) loader).cancelLoad();
            }
            collection.getSupportLoaderManager().destroyLoader(1003);
            collection.dismissProgress();
        }
        // Returning false leaves the key unconsumed, so the dialog still gets its normal Back
        // handling.
        return false;
    }
}
