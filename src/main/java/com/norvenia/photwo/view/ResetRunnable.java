package com.norvenia.photwo.view;

/**
 * Posted task that ends the picture preview.
 */
class ResetRunnable implements Runnable {

    final TakePictureView takePictureView;

    ResetRunnable(TakePictureView takePictureView) {
        this.takePictureView = takePictureView;
    }

    @Override
    public void run() {
        takePictureView.finishPreview();
    }
}
