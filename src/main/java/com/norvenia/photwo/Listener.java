/*
 * Callback that a Notifier calls, passing itself, on change.
 */
package com.norvenia.photwo;

public interface Listener {
    public void onChanged(Notifier notifier);
}
