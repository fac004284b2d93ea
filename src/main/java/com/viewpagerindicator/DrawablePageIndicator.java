/*
 * Shows a horizontal, scrollable strip of icons, one ImageView per page of a bound ViewPager, and
 * marks the current page and scrolls it into view. setViewPager must come first: it makes the
 * indicator the pager's page-change listener, works out the start page and calls populate, which
 * rebuilds the icons from the IconPagerAdapter. Page events are then forwarded to an optional
 * listener. When fading is on, swiping or scrolling the strip shows it at full alpha and posts
 * fadeOutRunnable after fadeDelay. Scrolling to a tab happens in a posted runnable kept in
 * scrollRunnable, so it can be reposted on attach and removed on detach.
 */
package com.viewpagerindicator;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;

/**
 * Page indicator showing one drawable icon per page in a horizontally
 * scrollable row; the indicator can fade out after a delay.
 */
public class DrawablePageIndicator extends HorizontalScrollView implements
        PageIndicator {

    private static final int FADE_DELAY = 2000;
    private static final int FADE_LENGTH = 300;
    /**
     * One click listener is shared by every icon; populate stores each icon's page index in its
     * tag.
     */
    View.OnClickListener tabClickListener = new TabClickListener(this);
    private final IconContainer tabContainer;
    ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * When fading is enabled, scrolling the ViewPager causes the indicator to
     * be displayed, after which it is faded out.
     */
    boolean fading = false;
    /**
     * Milliseconds, as passed to postDelayed, that a shown indicator waits before fading starts.
     */
    private int fadeDelay;
    private int fadeLength;
    private int currentPage;
    private int scrollState;
    private final Runnable fadeOutRunnable = new FadeOutRunnable(this);
    /**
     * Alpha change per fade frame: 1 divided by how many FRAME_DELAY intervals fit into
     * fadeLength.
     */
    float fadeStep;
    AdapterView.OnItemClickListener itemClickListener;
    /**
     * Pending scroll-to-tab task, kept so that a scroll requested before attach can be reposted in
     * onAttachedToWindow.
     */
    Runnable scrollRunnable;

    public DrawablePageIndicator(final Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public DrawablePageIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);
        // Filling the viewport stretches the centered icon container to at least the strip's width
        // when the icons are narrower than the strip.
        setFillViewport(true);
        tabContainer = new IconContainer(context, R.vpiIconPageIndicatorStyle);
        tabContainer.setGravity(Gravity.CENTER);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.FILL_HORIZONTAL);
        addView(tabContainer, params);
        // Defaults are 2000 ms before fading and a fade length of 300.
        setFadeDelay(FADE_DELAY);
        setFadeLength(FADE_LENGTH);

    }

    private void scrollToChild(final int position) {
        final View tabView = tabContainer.getChildAt(position);
        // Cancels any scroll that has not run yet, so only the latest selected tab is scrolled to.
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new ScrollRunnable(this, tabView);
        post(scrollRunnable);
    }

    final float getIndicatorAlpha() {
        return ViewHelper.getAlpha(this);
    }

    final void setIndicatorAlpha(final float alpha) {
        ViewHelper.setAlpha(this, alpha);
        // Reaching exactly zero alpha notifies the item click listener with null views and
        // position 0.
        if (alpha == 0.0f && itemClickListener != null) {
            itemClickListener.onItemClick(null, null, 0, 0);
        }
    }

    public void populate() {
        tabContainer.removeAllViews();
        // Needs setViewPager first, and the adapter must implement IconPagerAdapter or the cast
        // throws ClassCastException.
        final IconPagerAdapter iconAdapter = (IconPagerAdapter) viewPager.getAdapter();
        final int count = iconAdapter.getIconCount();
        for (int i = 0; i < count; i++) {
            final ImageView view = new ImageView(getContext(), null,
                    R.vpiIconPageIndicatorStyle);
            view.setImageDrawable(iconAdapter.getIcon(i));
            view.setOnClickListener(tabClickListener);
            view.setTag(i);
            // Converts 10 dp to pixels using the system display metrics, e.g. 20 px at density
            // 2.0.
            final int pad = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, Resources.getSystem()
                            .getDisplayMetrics());
            view.setPadding(pad, pad, pad, pad);
            tabContainer.addView(view);
        }
        if (currentPage > count) {
            currentPage = count - 1;
        }
        // Reselecting after the rebuild marks the icon for currentPage on the new views and
        // scrolls to it.
        setCurrentItem(currentPage);
        requestLayout();
    }

    @Override
    public void onPageSelected(final int position) {
        // A selection made without a swipe runs the fade-out step at once.
        if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
            invalidate();
            fadeOutRunnable.run();
        }
        setCurrentItem(position);

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        if (fading) {
            // A nonzero pixel offset means the pager sits between pages, so any pending fade is
            // cancelled and the strip is shown fully.
            if (positionOffsetPixels > 0) {
                removeCallbacks(fadeOutRunnable);
                setIndicatorAlpha(1.0f);
            } else if (scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                postDelayed(fadeOutRunnable, fadeDelay);
            }
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // Saved so onPageSelected and onPageScrolled can tell a swipe in progress from a direct
        // selection.
        scrollState = state;

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps a pending scroll from running while detached; scrollRunnable stays set so the next
        // attach reposts it.
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Only show if we're fading
        if (fading && l > 0) {
            setVisible();
        }
    }

    /**
     * Item wraps by modulo, e.g. item 7 with 5 pages selects page 2; with no pages nothing is
     * selected.
     */
    public void setCurrentItem(final int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        final IconPagerAdapter iconAdapter = (IconPagerAdapter) viewPager.getAdapter();
        final int count = iconAdapter.getIconCount();
        // The zero guard avoids an ArithmeticException from modulo by zero.
        final int position = count == 0 ? 0 : item % count;
        currentPage = position;
        final int tabCount = tabContainer.getChildCount();
        // Every other icon is deselected, so at most one icon stays selected.
        for (int ix = 0; ix < tabCount; ix++) {
            final View child = tabContainer.getChildAt(ix);
            final boolean isSelected = ix == position;
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToChild(position);
            }
        }

    }

    public void setFadeDelay(final int fadeDelay) {
        this.fadeDelay = fadeDelay;
    }

    public void setFadeLength(final int fadeLength) {
        this.fadeLength = fadeLength;
        fadeStep = 1.0f / (this.fadeLength / FadeOutRunnable.FRAME_DELAY);
    }

    public void setItemClickListener(final AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    @Override
    public void setViewPager(final ViewPager view) {
        // Unhooks the previous pager so it stops sending page events here.
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = view.getAdapter();
        // The pager must have its adapter set before it is bound.
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        final IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
        final int count = iconAdapter.getIconCount();
        // The start page wraps the same way as in setCurrentItem, e.g. pager item 6 with 4 icons
        // gives page 2.
        currentPage = count == 0 ? 0 : viewPager.getCurrentItem() % count;
        // Replaces any listener already on the pager, so other code must use
        // setOnPageChangeListener to keep receiving events, which this class forwards.
        view.setOnPageChangeListener(this);
        // viewPager is assigned above because populate reads it.
        populate();
    }

    public void setViewPager(final ViewPager view, final int initialPosition) {
        setViewPager(view);
        // Runs after setViewPager, so the given position overrides the pager's current item for
        // the highlighted icon.
        setCurrentItem(initialPosition);
    }

    public void setVisible() {
        // Cancelling first restarts the delay, so the fade begins fadeDelay ms after the latest
        // call.
        removeCallbacks(fadeOutRunnable);
        setIndicatorAlpha(1.0f);
        postDelayed(fadeOutRunnable, fadeDelay);
    }

}
