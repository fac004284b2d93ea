/*
 * Contract for reacting to sticker lifecycle events (added, selected, deselected, removed), to
 * gestures ending or being cancelled, and to touch down and up events, with onTouchDown returning
 * a boolean.
 */
package com.norvenia.stickers.controls;

import android.view.MotionEvent;

public interface StickerTouchHandler {

    public void onStickerAdded(StickerItem sticker);

    public void onStickerSelected(StickerItem sticker);

    public void onStickerDeselected(StickerItem sticker);

    public void onStickerRemoved(StickerItem sticker);

    public void endGesture();

    public void cancelGesture();

    public boolean onTouchDown(MotionEvent event);

    public void onTouchUp(MotionEvent event);
}
