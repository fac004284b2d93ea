package com.viewpagerindicator;

import android.view.View;

/**
 * Smoothly scrolls the indicator so the selected icon is centered, then clears itself from the
 * indicator so it is not posted again.
 */
class ScrollRunnable implements Runnable {

    final DrawablePageIndicator indicator;
    final View tabView;

    ScrollRunnable(DrawablePageIndicator indicator, View tabView) {
        this.indicator = indicator;
        this.tabView = tabView;
    }

    @Override
    public void run() {
        // Centres the tab, e.g. left 300, indicator 400 wide, tab 100 wide gives 300 - 150 = 150.
        int scrollPos = tabView.getLeft() - (indicator.getWidth() - tabView.getWidth()) / 2;
        indicator.smoothScrollTo(scrollPos, 0);
        indicator.scrollRunnable = null;
    }
}
