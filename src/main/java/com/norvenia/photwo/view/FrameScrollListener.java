package com.norvenia.photwo.view;

/**
 * Gets notified when the frame pager scrolls, with the offset from the selected page as a float.
 */
public interface FrameScrollListener {

    /**
     * The only abstract method, so a lambda can implement the interface.
     */
    public void onFrameScrolled(float offset);
}
