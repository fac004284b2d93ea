/*
 * Redraws the sticker view on each frame of a value animator by posting an invalidate that runs on
 * the next animation frame.
 */
package com.norvenia.stickers.controls;

import android.support.v4.view.ViewCompat;

import com.nineoldandroids.animation.ValueAnimator;

class AnimationInvalidateListener implements ValueAnimator.AnimatorUpdateListener {

    final StickersImageView imageView;

    AnimationInvalidateListener(StickersImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewCompat.postInvalidateOnAnimation(imageView);
    }
}
