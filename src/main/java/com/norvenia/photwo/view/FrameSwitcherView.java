/*
 * A frame picker built from a ViewPager of FramePagerAdapter pages, next, previous and set
 * buttons, and one of two page indicators. setFrame must come first, because it creates the pager
 * and adapter that handlePageScroll, switchIndicator and clearListeners use. handlePageScroll
 * receives pager scroll positions and passes a signed offset to the FrameScrollListener. Once
 * frameChangePending is set, it commits the selected page's frame through notifyFrameChanged,
 * which tells the FrameSelectionListener and saves the frame through FrameUtils.
 */
package com.norvenia.photwo.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.utils.FrameUtils;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.stickers.frames.Frame;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.DrawablePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class FrameSwitcherView extends FrameLayout
{
	FrameSelectionListener frameListener;
	private FrameScrollListener scrollListener;
	private FramePagerAdapter adapter;
	ViewPager pager;
	private Frame currentFrame;
	View.OnClickListener buttonClickListener = new FrameSwitcherButtonListener(this);
	/**
	 * Last pager scroll state; isIdle compares it with SCROLL_STATE_IDLE, and clearListeners
	 * resets it.
	 */
	int scrollState;
	/**
	 * When set, the next scroll callback away from rest commits the selected page's frame and
	 * clears the flag.
	 */
	boolean frameChangePending = false;
	/**
	 * Read only when switchIndicator first builds the indicators, so it must be set before
	 * setFrame.
	 */
	private float indicatorMargin = 0;
	private DrawablePageIndicator drawableIndicator = null;
	private CirclePageIndicator circleIndicator = null;
	PageIndicator activeIndicator = null;

	public FrameSwitcherView(Context context)
	{
		super(context);
		initViews();
	}

	public FrameSwitcherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public FrameSwitcherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Shared by the pager and both indicators.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new FramePageChangeListener(this);

	final void handlePageScroll(int position, float positionOffset)
	{
		int selectedPosition = pager.getCurrentItem();

		// While the selected page rests at zero offset, nothing is adjusted or committed, but the
		// listener still receives that zero.
		if(positionOffset != 0.0f || position != selectedPosition)
		{
			if(position == selectedPosition - 1)
			{
				// Dragging toward the previous page reports the left page with an offset falling
				// from 1. The offset becomes negative, so 0.7 turns into -0.29999, the share of
				// the way moved.
				positionOffset -= 0.99999f;
			}
			else if(position == selectedPosition + 1)
			{
				// When the next page is the reported position, the offset is pinned at 1.
				positionOffset = 1;
				position = selectedPosition + 1;
			}
			else
				position = selectedPosition + 1;

			if(frameChangePending)
			{
				// Commits the frame of the page now selected, so the choice is applied once per
				// page change.
				currentFrame = adapter.getFrameAt(selectedPosition);
				notifyFrameChanged();
				frameChangePending = false;
			}

			adapter.getFrameAt(position);
		}

		if(scrollListener != null)
			scrollListener.onFrameScrolled(positionOffset);
	}

	private void initViews() {
		inflate(getContext(), R.layout.frame_switcher, this);
		setClickable(true);
		setFocusable(true);
		findViewById(R.id.button_next_frame).setOnClickListener(buttonClickListener);
		findViewById(R.id.button_previous_frame).setOnClickListener(buttonClickListener);
		findViewById(R.id.button_set).setOnClickListener(buttonClickListener);
	}

	private void notifyFrameChanged() {
		if(frameListener != null)
			frameListener.onFrameSelected(currentFrame);
		FrameUtils.saveFrame(getContext().getApplicationContext(), currentFrame);
	}

	/**
	 * Sets listeners back to zero offset after detaching them, so a frame shifted mid-scroll does
	 * not stay shifted.
	 */
	public void clearListeners() {
		FrameScrollListener scrollListener = this.scrollListener;
		this.frameListener = null;
		this.scrollListener = null;
		pager.setOnPageChangeListener(null);
		pager.setOnTouchListener(null);
		if (scrollListener != null) {
			scrollListener.onFrameScrolled(0);
		}
		scrollState = ViewPager.SCROLL_STATE_IDLE;
	}

	public void switchIndicator(boolean large) {
        // Both indicators are built once into the indicator holder, and afterwards only their
        // visibility changes; the margin read here is not applied again.
        if ((drawableIndicator == null) || (circleIndicator == null)) {
            FrameLayout indicatorHolder = (FrameLayout) findViewById(R.id.indicator);
            indicatorHolder.removeAllViews();

            LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            drawableIndicator = new DrawablePageIndicator(getContext());
            drawableIndicator.setBackgroundResource(R.drawable.translucent_bottom_lined_bg);
            drawableIndicator.setItemClickListener(new FrameSwitcherItemClickListener(this));
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = (int) indicatorMargin;
            drawableIndicator.setOnPageChangeListener(pageChangeListener);
            indicatorHolder.addView(drawableIndicator, params);

            circleIndicator = new CirclePageIndicator(getContext());
            circleIndicator.setOnClickListener(new FramePreviewClickListener(this));
            circleIndicator.setPadding(UiUtils.dpToPx(20), UiUtils.dpToPx(20), UiUtils.dpToPx(20), UiUtils.dpToPx(20));
            FrameLayout.LayoutParams circleParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            circleParams.gravity = Gravity.BOTTOM;
            // The circle indicator sits 30 dp above the strip's margin.
            circleParams.bottomMargin = (int) indicatorMargin + UiUtils.dpToPx(30);
            circleIndicator.setOnPageChangeListener(pageChangeListener);
            indicatorHolder.addView(circleIndicator, circleParams);
        }

		// Large mode shows the drawable strip and hides the circles and the next and previous
		// buttons; small mode does the reverse.
		drawableIndicator.setVisibility(large ? View.VISIBLE : View.GONE);
		circleIndicator.setVisibility(large ? View.GONE : View.VISIBLE);

        findViewById(R.id.button_next_frame).setVisibility(large ? View.GONE : View.VISIBLE);
        findViewById(R.id.button_previous_frame).setVisibility(large ? View.GONE : View.VISIBLE);

        activeIndicator = large ? drawableIndicator : circleIndicator;
        // The shown indicator is attached to the pager, which setFrame must have created.
        activeIndicator.setViewPager(pager);

		// Below Ice Cream Sandwich, the indicator appears without animation and setVisible is not
		// called.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Animation anim = AnimationUtils.loadAnimation(getContext(), large ? R.anim.bottom_popup_show : R.anim.frame_indicator);
			((View) activeIndicator).startAnimation(anim);
			if (large) {
				drawableIndicator.setVisible();
			}
		}
	}

	public boolean isIdle() {
		return scrollState == ViewPager.SCROLL_STATE_IDLE;
	}

	public Frame getFrame() {
		return currentFrame;
	}

	public void setFrame(Frame frame, FrameSelectionListener frameListener) {
		this.currentFrame = frame;
		this.frameListener = frameListener;
		pager = (ViewPager)findViewById(R.id.pager);
		adapter = new FramePagerAdapter(this);
		pager.setAdapter(adapter);
		// Opens on the page that holds the given frame.
		pager.setCurrentItem(adapter.getPositionForFrame(currentFrame));
		pager.setOnPageChangeListener(pageChangeListener);
		pager.setClickable(true);
		final GestureDetector gestureDetector = new GestureDetector(getContext(), new FrameSwitcherGestureListener(this));
		pager.setOnTouchListener(new FrameSwitcherTouchListener(this, gestureDetector));
		// Starts in small mode, which also builds the indicators.
		switchIndicator(false);
	}

	public void setFrameScrollListener(FrameScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public void setIndicatorMargin(float indicatorMargin) {
		this.indicatorMargin = indicatorMargin;
	}
}
