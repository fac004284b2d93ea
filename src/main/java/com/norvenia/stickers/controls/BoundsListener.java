/*
 * Callback interface that receives the new rectangle whenever some observed bounds change.
 */
package com.norvenia.stickers.controls;

import android.graphics.RectF;

public interface BoundsListener {
    public abstract void onBoundsChanged(RectF rect);
}
