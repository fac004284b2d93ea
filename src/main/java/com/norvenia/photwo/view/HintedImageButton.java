/*
 * An image button whose long press shows its content description as a toast next to the button.
 * The button registers itself as its own long-click listener. Any listener set from outside is
 * kept aside and asked first, and the hint appears only when that listener does not consume the
 * press.
 */
package com.norvenia.photwo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norvenia.photwo.utils.UiUtils;

public class HintedImageButton extends ImageButton implements View.OnLongClickListener {

	private final int hintMargin = UiUtils.dpToPx(10);
	private OnLongClickListener longClickListener;

	public HintedImageButton(Context context) {
		super(context);
		setOnLongClickListener(this);
	}

	public HintedImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnLongClickListener(this);
	}

	public HintedImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnLongClickListener(this);
	}

	private void showHint()
	{
		final CharSequence contentDescription = getContentDescription();
		// Buttons without a content description show no hint.
		if (!TextUtils.isEmpty(contentDescription))
		{
			int[] location = new int[2];
			getLocationOnScreen(location);

			Context context = getContext();
			int viewWidth = getWidth();
			int viewHeight = getHeight();
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

			Toast toast = UiUtils.setHintBackground(Toast.makeText(context, contentDescription, Toast.LENGTH_SHORT));

			// Offsets are measured from the right and bottom screen edges. Near the top, or in the
			// rightmost column above the bottom row, the hint goes left of the button with its
			// bottom five-sixths of the way down the button. Otherwise it sits above the button,
			// with its right edge at the button's centre. On a 1080-pixel-wide screen, a 100-pixel
			// button at x = 980 counts as rightmost.
			if (location[1] < viewHeight || (location[1] < screenHeight - viewHeight && location[0] >= screenWidth - viewWidth))
			{
				toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, screenWidth - location[0] + hintMargin, screenHeight - location[1] - viewHeight * 5 / 6);
			}
			else
			{
				toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, screenWidth - location[0] - viewWidth / 2, screenHeight - location[1] + hintMargin);
			}

			toast.show();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if(longClickListener != null) {
			if(!longClickListener.onLongClick(v)) {
				showHint();
			}
			else {
				// A consuming outside listener has handled the long press.
				return true;
			}
		}
		else {
			showHint();
		}
		// The press is always reported as handled, so no further long-click handling follows.
		return true;
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		// Only this view itself is registered with the platform. Any other listener, null
		// included, replaces longClickListener, so the hint keeps working.
		if(l == this)
			super.setOnLongClickListener(l);
		else
			longClickListener = l;
	}
}
