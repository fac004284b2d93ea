/*
 * Repositions the plus control through its layout margins each time the sticker bounds change,
 * placing it 38 dp in from the bounds' edge.
 */
package com.norvenia.photwo.fragments;

import android.graphics.RectF;
import android.widget.FrameLayout;

import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.stickers.controls.BoundsListener;

class EditorRectListener implements BoundsListener {
    final EditorFragment owner;

    EditorRectListener(EditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onBoundsChanged(RectF rectangle) {
        final int offset = UiUtils.dpToPx(38);

        int rightMargin;
        int bottomMargin;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) owner.plusControl.getLayoutParams();

        // When the right edge is less than the bottom edge, the control is placed by its bottom
        // margin, which is at least 108 dp. Otherwise it is placed by its right margin, with a
        // fixed 108 dp bottom margin.
        if (rectangle.right < rectangle.bottom) {
            bottomMargin = Math.max((int) rectangle.bottom - offset, UiUtils.dpToPx(108));
            rightMargin = 0;
        } else {
            rightMargin = (int) rectangle.right - offset;
            bottomMargin = UiUtils.dpToPx(108);
        }

        // A negative right margin is clamped to 0. For example, a right edge of 30 px minus an
        // offset of 38 px gives -8, which becomes 0.
        rightMargin = rightMargin > 0 ? rightMargin : 0;

        layoutParams.bottomMargin = bottomMargin;
        layoutParams.rightMargin = rightMargin;

        owner.plusControl.setLayoutParams(layoutParams);
    }
}
