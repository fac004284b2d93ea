/*
 * Callbacks from EditTextDialog: confirm and cancel receive the dialog arguments, and text changes
 * receive the filtered text.
 */
package com.norvenia.photwo.fragments;

import android.os.Bundle;

public interface EditDialogListener {
	void onTextConfirmed(Bundle args);
	void onTextChanged(String text);
	void onTextCancelled(Bundle args);
}
