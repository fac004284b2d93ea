/*
 * Holds at most one Listener; notifyListener passes itself to it, or does nothing when none.
 */
package com.norvenia.photwo;

class Notifier {
    public Listener listener;

    public void notifyListener() {
        if (null != listener)
            listener.onChanged(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
