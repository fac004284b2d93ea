package com.norvenia.photwo.service;

import com.norvenia.photwo.model.TwoImage;

class ResultCallback implements ProgressListener {

    final ResultProcessor processor;
    final TwoImage image;
    final String text;

    ResultCallback(ResultProcessor processor, TwoImage image, String text) {
        this.processor = processor;
        this.image = image;
        this.text = text;
    }

    @Override
    public void onProgress(int progress) {
        processor.postProgressEvent(image, progress, null, text);
    }
}
