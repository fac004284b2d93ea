/*
 * Lets a screen react when the back key is released while this field's keyboard is up. With a
 * DismissListener set, the release is consumed before the input method sees it, and onDismiss is
 * called. Other keys, and back without a listener, go through dispatchKeyEvent, and its result is
 * returned.
 */
package com.norvenia.photwo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBackEvent extends EditText
{
	private DismissListener backListener;

	public EditTextBackEvent(Context context) {
		super(context);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		boolean handled;

		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && backListener != null)
		{
			handled = true;
			backListener.onDismiss();
		}
		else {
			handled = super.dispatchKeyEvent(event);
		}

		return handled;
	}

	public void setOnEditTextImeBackListener(DismissListener onEditTextImeBackListener) {
		backListener = onEditTextImeBackListener;
	}
}
