package com.norvenia.photwo.view;

/**
 * Callbacks for a view being shown, hidden or reset.
 */
public interface ViewStateListener {
    void onShow();
    void onHide();
    void onReset();
}
