package com.norvenia.photwo;

import com.norvenia.photwo.view.FrameSelectionListener;
import com.norvenia.stickers.frames.Frame;

/**
 * Keeps the frame picked in the camera's frame switcher; confirming applies it as the back key
 * does.
 */
class FrameSwitcherListener implements FrameSelectionListener {
    final CameraActivity activity;

    FrameSwitcherListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFrameSelected(Frame frame) {
        // Only remembered; nothing is shown until onConfirmed.
        activity.frame = frame;
    }

    @Override
    public void onConfirmed() {
        // Applies whatever frame was last selected.
        activity.applyFrameSwitch();
    }
}
