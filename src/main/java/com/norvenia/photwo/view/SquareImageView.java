/*
 * Image view that always measures itself as a square, using one side length for both width and
 * height so the layout and size-change callbacks agree.
 */
package com.norvenia.photwo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // When both sides are known, the smaller one wins, so 400x300 gives 300x300. Otherwise a
        // zero side falls back to the larger one: 0x300 gives 300x300, and 300x0 keeps 300.
        if (w > 0 && h > 0)
            w = Math.min(w, h);
        else if (w <= h)
            w = h;
        setMeasuredDimension(w, w);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the width as the new height too, matching the square measured size.
        super.onSizeChanged(w, w, oldw, oldh);
    }
}
