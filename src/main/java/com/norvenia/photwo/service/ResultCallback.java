/*
 * Turns each progress report into a progress event for one fixed image and result path by
 * forwarding the value to the processor, with null passed in the slot between progress and result
 * path.
 */
package com.norvenia.photwo.service;

import com.norvenia.photwo.model.TwoImage;

class ResultCallback implements ProgressListener {

    final ResultProcessor processor;
    final TwoImage image;
    final String resultPath;

    ResultCallback(ResultProcessor processor, TwoImage image, String resultPath) {
        this.processor = processor;
        this.image = image;
        this.resultPath = resultPath;
    }

    @Override
    public void onProgress(int progress) {
        processor.postProgressEvent(image, progress, null, resultPath);
    }
}
