/*
 * Loads palettes into PaletteStore using the application context. Any Throwable, Errors included,
 * is logged under CameraActivity.TAG and does not propagate out of run.
 */
package com.norvenia.photwo;

import android.util.Log;

import com.norvenia.photwo.database.PaletteStore;

class PaletteLoadRunnable implements Runnable {
    final CameraActivity activity;

    PaletteLoadRunnable(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            PaletteStore.loadPalettes(activity.getApplicationContext());
        } catch (Throwable e) {
            Log.e(CameraActivity.TAG, "Fetching Palette in BG failed", e);
        }
    }
}
