/*
 * Callbacks for a popup being dismissed or having its change confirmed.
 */
package com.norvenia.photwo.fragments;

public interface PopupCallback {
    void onDismiss();

    void onConfirm();
}
