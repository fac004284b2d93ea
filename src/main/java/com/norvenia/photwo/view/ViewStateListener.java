package com.norvenia.photwo.view;

/**
 * Callbacks for a countdown that starts, stops, or ends in its action.
 */
public interface ViewStateListener {
    void onStarted();
    void onStopped();
    void onAction();
}
