/*
 * Applies each frame of the snap animator from ImageSticker.getSnapAnimator, writing its animated
 * "x" and "y" values into the sticker's X and Y rotations.
 */
package com.norvenia.stickers.controls;

import com.nineoldandroids.animation.ValueAnimator;

class RotationListener implements ValueAnimator.AnimatorUpdateListener {

    final ImageSticker sticker;

    RotationListener(ImageSticker sticker) {
        this.sticker = sticker;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        sticker.setRotationX(((Float) animation.getAnimatedValue("x")).floatValue());
        sticker.setRotationY(((Float) animation.getAnimatedValue("y")).floatValue());
    }
}
