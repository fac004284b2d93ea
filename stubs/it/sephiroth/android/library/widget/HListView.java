// Stand-in for it.sephiroth.android.library.widget.HListView (horizontal list view library): a simple non-recycling horizontal list.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Lays out one child per adapter item from left to right and scrolls them horizontally. The
 * children are rebuilt whenever the adapter reports a change.
 */
public class HListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillFromAdapter();
        }

        @Override
        public void onInvalidated() {
            removeAllViews();
        }
    };
    private final OverScroller scroller;
    private final GestureDetector gestures;
    /** Item to bring to pendingLeft px from the left padding at the next layout; -1 for none. */
    private int pendingPosition = -1;
    private int pendingLeft;

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new Gestures());
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        removeAllViews();
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            fillFromAdapter();
        }
    }

    /**
     * Scrolls so the item at position starts x px right of the left padding; out-of-range
     * positions are ignored.
     */
    public void setSelectionFromLeft(int position, int x) {
        pendingPosition = position;
        pendingLeft = x;
        requestLayout();
    }

    /** There are no header views, so this goes back to the first item. */
    public void setSelectionAfterHeaderView() {
        setSelectionFromLeft(0, 0);
    }

    /** Asks the adapter for every item again, handing each old child back as its convert view. */
    private void fillFromAdapter() {
        int count = adapter.getCount();
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        for (int i = 0; i < count; i++) {
            // An old child is handed back whatever its item view type; the library only reuses a
            // view of the same type.
            addView(adapter.getView(i, i < old.length ? old[i] : null, this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec,
                    getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height));
            contentWidth += child.getMeasuredWidth();
            contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        if (pendingPosition >= 0 && pendingPosition < getChildCount()) {
            scrollTo(getChildAt(pendingPosition).getLeft() - getPaddingLeft() - pendingLeft, 0);
        } else {
            // Clamps the old scroll position to the new content width.
            scrollTo(getScrollX(), 0);
        }
        pendingPosition = -1;
    }

    private int maxScrollX() {
        int contentRight = getChildCount() == 0 ? 0
                : getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
        return Math.max(0, contentRight - getWidth());
    }

    /** Keeps the scroll inside the children; there is no vertical scroll. */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), 0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    /** Every touch goes to the list itself: it scrolls, taps and long-presses its items. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never get touches here; the library only takes the gesture once it turns into a
        // drag.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    /** Index of the child under x (in view coordinates), or -1. */
    private int positionAt(float x) {
        int contentX = (int) x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()) {
                return i;
            }
        }
        return -1;
    }

    private final class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            scrollBy((int) distanceX, 0);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX(), 0, 0);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int position = positionAt(e.getX());
            // Disabled items are clicked too; the library skips items the adapter reports as not
            // enabled.
            if (position >= 0) {
                performItemClick(getChildAt(position), position, adapter.getItemId(position));
            }
            return true;
        }

        /** As in a framework list, a long press that is not handled goes on as a click. */
        @Override
        public void onLongPress(MotionEvent e) {
            int position = positionAt(e.getX());
            if (position >= 0) {
                View child = getChildAt(position);
                long id = adapter.getItemId(position);
                if (!performItemLongClick(child, position, id)) {
                    performItemClick(child, position, id);
                }
            }
        }
    }
}
