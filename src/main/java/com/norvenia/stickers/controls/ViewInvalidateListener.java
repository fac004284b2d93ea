/*
 * Redraws the sticker view on each animator update by calling invalidate directly, so updates must
 * arrive on the UI thread.
 */
package com.norvenia.stickers.controls;

import com.nineoldandroids.animation.ValueAnimator;

class ViewInvalidateListener implements ValueAnimator.AnimatorUpdateListener {

    final StickersImageView imageView;

    ViewInvalidateListener(StickersImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        imageView.invalidate();
    }
}
