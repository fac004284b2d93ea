package com.norvenia.stickers.controls;

import com.b.a.p;
import com.b.a.w;

class RotationListener implements w {

    final ImageSticker sticker;

    RotationListener(ImageSticker sticker) {
        this.sticker = sticker;
    }

    /**
     * Each animation frame writes the animated angles back; the setters wrap them into [0, 360).
     */
    @Override
    public void a(p animation) {
        sticker.setRotationX(((Float) animation.a("x")).floatValue());
        sticker.setRotationY(((Float) animation.a("y")).floatValue());
    }
}
