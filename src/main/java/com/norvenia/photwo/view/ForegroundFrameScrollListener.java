/*
 * Turns a frame scroll distance into a translation of the ForegroundPreview frame sticker's frame
 * drawable. The translation runs along the sticker's axis, measured relative to the preview's
 * parentRotation, and the preview is then redrawn.
 */
package com.norvenia.photwo.view;

import android.graphics.Matrix;

import com.norvenia.stickers.frames.BaseFrame;

class ForegroundFrameScrollListener implements FrameScrollListener {
    final ForegroundPreview preview;

    ForegroundFrameScrollListener(ForegroundPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onFrameScrolled(float distance) {
        if (preview.frameSticker == null) {
            return;
        }

        BaseFrame frameDrawable = preview.frameSticker.getFrameDrawable();
        if (frameDrawable == null) {
            return;
        }
        // The angle is taken relative to the parent. With the sticker at 30 degrees and the parent
        // at 30, the angle is 0, so a distance of 5 becomes -10 and the translation is (-10, 0).
        double angle = -Math.toRadians(preview.frameSticker.getRotation() - preview.parentRotation);

        Matrix transformMatrix = frameDrawable.getTransformMatrix();
        // Reset on every call, so the translation reflects only the latest distance; a distance of
        // 0 returns the frame to rest.
        transformMatrix.reset();

        if (distance != 0) {
            distance = distance * -2f;
            float x = (float) (distance * Math.cos(angle));
            float y = (float) (distance * Math.sin(angle));
            transformMatrix.postTranslate(x, y);
        }
        preview.invalidate();
    }
}
