/*
 * Runnable wrapper that resets the view's zoom when run, so the reset can be posted.
 */
package com.norvenia.stickers.controls;

class ZoomResetRunnable implements Runnable {

    final StickersImageView view;

    ZoomResetRunnable(StickersImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.resetZoom();
    }
}
