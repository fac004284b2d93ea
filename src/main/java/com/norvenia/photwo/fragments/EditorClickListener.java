/*
 * Routes every click on the editor toolbar and the add menu to EditorFragment. Mode buttons switch
 * between their own mode and mode 0. Sticker buttons act on the focused sticker, and the add
 * buttons open pickers or dialogs. Before changing mode, most branches call saveImageState on the
 * current image and only then call setMode.
 */
package com.norvenia.photwo.fragments;

import android.view.View;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.stickers.controls.ImageSticker;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.controls.TextSticker;

class EditorClickListener implements View.OnClickListener {
    final EditorFragment owner;

    EditorClickListener(EditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        // Null views are dropped. So is every click while a frame switcher exists and is not idle,
        // so no mode change can overlap a frame switch.
        if (v == null || (owner.frameSwitcher != null && !owner.frameSwitcher.isIdle())) {
            return;
        }

        int id = v.getId();

        // Pressing the button of the mode already in force turns id into -1, which falls through
        // to setMode(0). For example, tapping the perspective button while in perspective mode
        // leaves that mode instead of re-entering it. The crop button counts as a repeat only when
        // frame switch mode is off.
        if (id == R.id.button_switch_frame && owner.mode.isFrameSwitchMode()) {
            id = -1;
        }

        if (id == R.id.button_mode_crop && owner.mode.isCropMode() && !owner.mode.isFrameSwitchMode()) {
            id = -1;
        }

        if (id == R.id.button_mode_perspective && owner.mode.isPerspectiveMode()) {
            id = -1;
        }

        if (id == -1) {
            owner.setMode(0);
        } else if (id == R.id.button_mode_crop) {
            owner.editorController.saveImageState(owner.image);
            owner.setMode(1);
            owner.stickersView.scheduleAutoZoom(100);
        } else if (id == R.id.add) {
            // A focused text sticker that still shows the add_text placeholder means text editing
            // is being triggered, so the click is ignored. In every other case auto-zoom is
            // scheduled with 200 and the add popup is shown.
            StickerItem focusedSticker = owner.stickersView.getFocusedSticker();
            if (focusedSticker instanceof TextSticker &&
                    owner.getString(R.string.add_text).equals(((TextSticker) focusedSticker).getText())) {
                // ignore click when trigger editor
            } else {
                owner.stickersView.scheduleAutoZoom(200);
                owner.editorController.showAddPopup();
            }
        } else if (id == R.id.button_switch_frame) {
            owner.editorController.saveImageState(owner.image);
            owner.showFrameSwitcher();
        } else if (id == R.id.button_retake) {
            owner.showRetakeDialog(RetakeDialog.ActionType.EDIT);
        } else if (id == R.id.save && owner.saveButton.getVisibility() == View.VISIBLE) {
            owner.saveImage();
        } else if (id == R.id.accept) {
            owner.resetEditing();
        } else if (id == R.id.button_mode_perspective) {
            if (owner.mode.isPerspectiveMode()) {
                owner.setMode(0);
            } else {
                owner.editorController.saveImageState(owner.image);
                owner.setMode(2);
                owner.editorController.showPerspectivePopup(true);
            }
        } else if (id == R.id.button_flip_horizontal || id == R.id.button_flip_vertical) {
            // Flips apply to image stickers only, and the view is invalidated so the flipped
            // sticker is redrawn.
            StickerItem sticker = owner.stickersView.getFocusedSticker();
            if (sticker instanceof ImageSticker) {
                if (id == R.id.button_flip_horizontal) {
                    ((ImageSticker) sticker).flipHorizontal();
                } else {
                    ((ImageSticker) sticker).flipVertical();
                }
                owner.stickersView.invalidate();
            }
        } else if (id == R.id.button_no_rotation) {
            StickerItem sticker = owner.stickersView.getFocusedSticker();
            if (sticker != null) {
                // The running animator is released before the rotation is zeroed. Image stickers
                // also get the three-argument setRotation.
                owner.stickersView.releaseAnimator();
                sticker.setRotation(0f);
                if (sticker instanceof ImageSticker) {
                    ((ImageSticker) sticker).setRotation(0f, 0, 0);
                }
                owner.stickersView.invalidate();
            }
        } else if (id == R.id.button_opacity) {
            if (owner.mode.isOpacityMode()) {
                owner.setMode(0);
            } else {
                owner.editorController.saveImageState(owner.image);
                owner.setMode(8);
                owner.editorController.showOpacityPopup(true);
            }
        } else if (id == R.id.add_text) {
            owner.addTextSticker();
        } else if (id == R.id.add_gallery_image || v.getId() == R.id.add_camera_image) {
            // Gallery and camera share this branch and pick the ResultType from the view id.
            owner.selectImage(v.getId() == R.id.add_gallery_image ? RetakeDialog.ResultType.GALLERY : RetakeDialog.ResultType.CAMERA);
        } else if (id == R.id.add_sticker) {
            owner.openStickersCollection();
        }
    }
}
