// Stand-in for com.viewpagerindicator.PageIndicator (ViewPagerIndicator library): a view that follows a ViewPager.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /** Binds the indicator to the pager, which must already have its adapter. */
    void setViewPager(ViewPager view);
}
