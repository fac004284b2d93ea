/*
 * Callback carrying a single onDismiss notification for a dismissed component.
 */
package com.norvenia.photwo.view;

public interface DismissListener {
    void onDismiss();
}
