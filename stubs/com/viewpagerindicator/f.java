// Stand-in for com.viewpagerindicator.f, the obfuscated IconPagerAdapter of the ViewPagerIndicator library.
package com.viewpagerindicator;

import android.graphics.drawable.Drawable;

public interface f extends IconPagerAdapter {
    int a();

    Drawable a(int index);

    @Override
    default int getIconCount() {
        return a();
    }

    @Override
    default Drawable getIcon(int index) {
        return a(index);
    }
}
