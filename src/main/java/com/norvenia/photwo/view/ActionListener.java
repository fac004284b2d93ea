/*
 * Single callback invoked when an action fires, for example when CaptureTimeoutAnimation
 * completes.
 */
package com.norvenia.photwo.view;

public interface ActionListener {

    void onAction();
}
