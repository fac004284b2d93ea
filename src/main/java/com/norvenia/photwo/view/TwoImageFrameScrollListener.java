/*
 * Turns a frame scroll distance into a translation of the focused image sticker's frame drawable.
 * The frame slides along the sticker's rotated horizontal axis at twice the distance, in the
 * opposite direction. The sticker is then marked dirty and TwoImageStickersView redraws.
 */
package com.norvenia.photwo.view;

import android.graphics.Matrix;

import com.norvenia.stickers.controls.ImageSticker;
import com.norvenia.stickers.frames.BaseFrame;

class TwoImageFrameScrollListener implements FrameScrollListener {
    final TwoImageStickersView view;

    TwoImageFrameScrollListener(TwoImageStickersView view) {
        this.view = view;
    }

    @Override
    public void onFrameScrolled(float distance) {
        ImageSticker sticker = view.getFocusedImageSticker();
        if (sticker == null) {
            return;
        }
        BaseFrame frameDrawable = sticker.getFrameDrawable();
        if (frameDrawable == null) {
            return;
        }
        // Negated so the slide follows the sticker's rotated axis. At rotation 90 the angle is
        // -pi/2, so a distance of 10 becomes -20 and the translation is (0, 20).
        double angle = -Math.toRadians(sticker.getRotation());

        Matrix transformMatrix = frameDrawable.getTransformMatrix();
        // Reset on every call, so the translation reflects only the latest distance instead of
        // accumulating.
        transformMatrix.reset();

        // The frame only moves with no mode or in frame switch mode. Otherwise it is only reset.
        if (distance != 0
                && (view.mode == null || view.mode.isFrameSwitchMode())) {
            distance = distance * -2f;
            float x = (float) (distance * Math.cos(angle));
            float y = (float) (distance * Math.sin(angle));
            transformMatrix.postTranslate(x, y);
        }
        // Marks the sticker dirty even when the translation was only reset, so the redraw does not
        // reuse stale content.
        sticker.markAllDirty();
        view.invalidate();
    }
}
