/*
 * Horizontal pager that asks a TwoImageStickersView child whether it can scroll before paging,
 * negating the drag delta for it. Every other child goes through the normal ViewPager check.
 */
package com.norvenia.photwo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ModViewPager extends ViewPager {
    public ModViewPager(Context context) {
        super(context);
    }

    public ModViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof TwoImageStickersView) {
            // The delta is passed negated to the child's own canScroll, and its answer is used
            // directly.
            return ((TwoImageStickersView) v).canScroll(-dx);
        }

        return super.canScroll(v, checkV, dx, x, y);
    }
}
