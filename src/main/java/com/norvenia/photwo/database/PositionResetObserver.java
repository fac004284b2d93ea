/*
 * Passes data-set notifications from each child cursor of a MergeCursor back to it, resetting its
 * row position on both a change and an invalidation.
 */
package com.norvenia.photwo.database;

import android.database.DataSetObserver;

class PositionResetObserver extends DataSetObserver {
    final MergeCursor owner;

    PositionResetObserver(MergeCursor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onChanged() {
        owner.resetPosition();
    }

    @Override
    public void onInvalidated() {
        owner.resetPosition();
    }
}
