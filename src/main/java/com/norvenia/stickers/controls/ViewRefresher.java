package com.norvenia.stickers.controls;

/**
 * Posted task that resets the view's zoom when run.
 */
class ViewRefresher implements Runnable {

    final StickersImageView view;

    ViewRefresher(StickersImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.resetZoom();
    }
}
