/*
 * Sums crop overscroll within a 5-second window and shows the pinch tutorial once the sum exceeds
 * 2.
 */
package com.norvenia.photwo.fragments;

import com.norvenia.photwo.EditorActivity;
import com.norvenia.stickers.controls.CropOverScrollListener;

class TutorialScrollListener implements CropOverScrollListener {
    final EditorFragment editor;
    float accumulatedScroll;
    long lastResetTime;

    TutorialScrollListener(EditorFragment editor) {
        this.editor = editor;
        accumulatedScroll = 0;
        lastResetTime = 0;
    }

    @Override
    public void onOverflow(float scroll) {
        // A gap of more than 5000 ms since the window began starts a new window at zero.
        if (System.currentTimeMillis() - lastResetTime > 5000) {
            accumulatedScroll = 0;
            lastResetTime = System.currentTimeMillis();
        }
        accumulatedScroll += scroll;
        final float scrollLimit = 2;
        // Example: overflows of 1.0, 0.8 and 0.5 within 5 s sum to 2.3 and show the tutorial;
        // lastResetTime 0 then makes the next call start afresh. The host must be an
        // EditorActivity.
        if (accumulatedScroll > scrollLimit) {
            lastResetTime = 0;
            ((EditorActivity) editor.getActivity()).showPinchTutorial(editor.stickersView.getPointForTutorial(), true);
        }
    }
}
