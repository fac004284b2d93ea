// Stand-in for com.viewpagerindicator.IconPagerAdapter (ViewPagerIndicator library): a pager adapter that has one icon per page.
package com.viewpagerindicator;

import android.graphics.drawable.Drawable;

public interface IconPagerAdapter {
    /** Number of icons, which for a looping pager is less than its page count. */
    int getIconCount();

    Drawable getIcon(int index);
}
