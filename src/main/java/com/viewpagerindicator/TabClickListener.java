package com.viewpagerindicator;

import android.view.View;

/**
 * Shared by all icons: the clicked icon's tag is its index. The pager moves to that icon's page
 * within the current round of a looping adapter, e.g. 3 icons, page 91, icon 2 gives page 92.
 */
class TabClickListener implements View.OnClickListener {

    final DrawablePageIndicator indicator;

    TabClickListener(DrawablePageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onClick(View view) {
        int current = indicator.viewPager.getCurrentItem();
        int count = ((IconPagerAdapter) indicator.viewPager.getAdapter()).getIconCount();
        // The adapter must be an IconPagerAdapter and each tag an Integer below count. A count of
        // 0 throws ArithmeticException.
        indicator.viewPager.setCurrentItem(current - current % count + (Integer) view.getTag());
    }
}
