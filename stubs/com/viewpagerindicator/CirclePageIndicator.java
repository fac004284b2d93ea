// Stand-in for com.viewpagerindicator.CirclePageIndicator (ViewPagerIndicator library, the app's fork with setStaticCount).
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Draws one outlined circle per page in a centered row and fills the current page's circle.
 * The page count comes from a static count when one is set, else from the bound pager (its icon
 * count when the adapter loops over icons).
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int staticCount;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(0xFFFFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    /** Shows this many circles whatever the pager holds; 0 goes back to the pager's count. */
    public void setStaticCount(int count) {
        staticCount = count;
        requestLayout();
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Unlike the ViewPagerIndicator library's CirclePageIndicator, which throws
        // IllegalStateException when the pager has no adapter, this stub binds anyway and draws no
        // circles until an adapter or a static count gives a count.
        viewPager = view;
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (staticCount > 0) {
            return staticCount;
        }
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        return adapter instanceof IconPagerAdapter
                ? ((IconPagerAdapter) adapter).getIconCount() : adapter.getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The library also moves the filled circle along with the scroll offset here; this stub
        // only forwards the call, so the fill jumps to the new page when onPageSelected runs.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        float diameter = 2 * radius + strokePaint.getStrokeWidth();
        // Circles sit one diameter apart.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + Math.max(0, 2 * count - 1) * diameter);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + diameter);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float diameter = 2 * radius + strokePaint.getStrokeWidth();
        float rowWidth = (2 * count - 1) * diameter;
        float inner = getWidth() - getPaddingLeft() - getPaddingRight();
        float cx = getPaddingLeft() + (inner - rowWidth) / 2 + diameter / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int current = currentPage % count;
        for (int i = 0; i < count; i++, cx += 2 * diameter) {
            if (i == current) {
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
    }
}
