/*
 * Touch handler for a collage item in the gallery. A touch down toggles fullscreen, a touch up
 * zooms toward the tap, and all sticker and gesture events are ignored.
 */
package com.norvenia.photwo.fragments;

import android.view.MotionEvent;

import com.norvenia.photwo.CollageGallery;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.controls.StickerTouchHandler;

class StickerGestureListener implements StickerTouchHandler {
    final CollageItemFragment fragment;

    StickerGestureListener(CollageItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouchDown(MotionEvent e) {
        boolean handled = false;
        // Only a CollageGallery host can toggle fullscreen; on any other activity false is
        // returned and the touch is left unhandled.
        if (fragment.getActivity() instanceof CollageGallery) {
            ((CollageGallery) fragment.getActivity()).toggleFullscreen();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onTouchUp(MotionEvent e) {
        // Unlike the editor's handler, this one zooms on every tap, whether or not a sticker is
        // under it.
        fragment.stickersView.zoomToTap(e);
    }

    @Override
    public void endGesture() {

    }

    @Override
    public void cancelGesture() {

    }

    @Override
    public void onStickerAdded(StickerItem stickerItem) {

    }

    @Override
    public void onStickerRemoved(StickerItem stickerItem) {

    }

    @Override
    public void onStickerSelected(StickerItem stickerItem) {

    }

    @Override
    public void onStickerDeselected(StickerItem stickerItem) {

    }
}
