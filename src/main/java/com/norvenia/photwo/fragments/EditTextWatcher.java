/*
 * Watches the dialog's text field and forwards each edit to the dialog's listener with symbol
 * characters removed. It also shows a one-time long hint toast when a single-line text grows long.
 */
package com.norvenia.photwo.fragments;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.utils.UiUtils;

class EditTextWatcher implements TextWatcher {
    final EditTextDialog dialog;

    EditTextWatcher(EditTextDialog editTextDialog) {
        this.dialog = editTextDialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With no listener nothing happens, not even the hint.
        if (dialog.listener != null) {
            // \p{So} is the Unicode "other symbol" category, so runs of such characters, emoji
            // among them, are dropped: "hi😀😀" becomes "hi".
            String text = s.toString().replaceAll("\\p{So}+", "");
            dialog.listener.onTextChanged(text);
            // Example: 21 filtered characters with no newline trigger the hint. Once toastShown is
            // true it is not shown again for this dialog, including after recreation.
            if (!dialog.toastShown && text.length() > 20 && !text.contains("\n")) {
                dialog.toastShown = true;
                Toast toast = new Toast(dialog.getActivity());
                // The custom toast sits at the top centre, 50 dp down.
                int yOffset = UiUtils.dpToPx(50);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                LayoutInflater inflater = (LayoutInflater) dialog.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.enter_notification, null);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }


        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
