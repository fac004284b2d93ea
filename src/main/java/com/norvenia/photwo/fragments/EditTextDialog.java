/*
 * Full-screen dialog for editing a text. Its view restores the text from saved state, or else from
 * the arguments, and forwards each edit through EditTextWatcher. The save and close buttons, IME
 * back and a dialog cancel are routed to confirm or cancel. Both hand the original arguments to
 * the listener, if one is set, and then dismiss.
 */
package com.norvenia.photwo.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.view.EditTextBackEvent;

public class EditTextDialog extends DialogFragment {
	
	public static final String TAG = EditTextDialog.class.getSimpleName();

	/**
	 * Read directly by EditTextWatcher; while it is null, edits and results are not reported.
	 */
	EditDialogListener listener;
	private EditTextBackEvent editText;
	/**
	 * Set by EditTextWatcher once the length hint is shown, and saved under "mToastShowed" so a
	 * recreated dialog does not show it again.
	 */
	boolean toastShown = false;

	View.OnClickListener clickListener = new EditDialogClickListener(this);

	final void confirm() {
		if (listener != null) listener.onTextConfirmed(getArguments());
		dismiss();
	}

	final void cancel() {
		if (listener != null) listener.onTextCancelled(getArguments());
		dismiss();
	}

	public void setListener(EditDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// cancel reports onTextCancelled with the arguments and also dismisses.
		cancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_TextEditor);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_content_edit_text, null);
		editText = (EditTextBackEvent) view.findViewById(android.R.id.text1);
		editText.setOnEditTextImeBackListener(new EditImeBackListener(this));

        toastShown = savedInstanceState!=null && savedInstanceState.getBoolean("mToastShowed");
        final Bundle arguments = getArguments();
        // Saved text wins over the arguments, so a recreated dialog keeps what was typed.
        final String txt = savedInstanceState != null? savedInstanceState.getString(Intent.EXTRA_TEXT) : (arguments != null? arguments.getString(Intent.EXTRA_TEXT) : null);
        // A null text gives -1, so only non-empty text is set, with the caret placed after its
        // last character.
        final int len = (txt==null) ? -1 : txt.length();
        if (len > 0) {
            editText.setText(txt);
            editText.setSelection(len);
        }

		// Added after the initial setText, so restoring the text does not reach the listener as an
		// edit.
		editText.addTextChangedListener(new EditTextWatcher(this));

		view.findViewById(R.id.save).setOnClickListener(clickListener);
		view.findViewById(android.R.id.closeButton).setOnClickListener(clickListener);
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){ 
	  super.onSaveInstanceState(outState); 
	  // Nothing is saved if the view was never created.
	  if (editText != null) {
		  outState.putString(Intent.EXTRA_TEXT, editText.getText().toString());
		  outState.putBoolean("mToastShowed", toastShown);
	  }
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();

		if (dialog != null) {
			Window window = dialog.getWindow();
			if (window != null) {
				// Widens the dialog window to fill the screen; this is set on each start, after
				// the dialog window exists.
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			}
		}
	}
}
