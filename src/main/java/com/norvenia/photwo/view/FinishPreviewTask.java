/*
 * Runnable that, when run, calls finishPreview on the TakePictureView it was built with.
 */
package com.norvenia.photwo.view;

class FinishPreviewTask implements Runnable {

    final TakePictureView takePictureView;

    FinishPreviewTask(TakePictureView takePictureView) {
        this.takePictureView = takePictureView;
    }

    @Override
    public void run() {
        takePictureView.finishPreview();
    }
}
