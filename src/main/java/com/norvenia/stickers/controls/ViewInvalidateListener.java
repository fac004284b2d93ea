package com.norvenia.stickers.controls;

import com.b.a.w;

/**
 * Invalidates the view on each animation update callback.
 */
class ViewInvalidateListener implements w {

    final StickersImageView imageView;

    ViewInvalidateListener(StickersImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void a(com.b.a.p animation) {
        imageView.invalidate();
    }
}
