package com.norvenia.stickers.controls;

import android.support.v4.view.be;

import com.b.a.w;

/**
 * Uses the v4 compat helper on each animation callback to redraw the view.
 */
class AnimationInvalidateListener implements w {

    final StickersImageView imageView;

    AnimationInvalidateListener(StickersImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void a(com.b.a.p animation) {
        be.b(imageView);
    }
}
