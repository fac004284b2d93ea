/*
 * Callback contract for a frame being chosen and for confirming that choice.
 */
package com.norvenia.photwo.view;

import com.norvenia.stickers.frames.Frame;

public interface FrameSelectionListener {

    public void onFrameSelected(Frame frame);

    public void onConfirmed();
}
