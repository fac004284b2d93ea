/*
 * Receives the text edit dialog's results for the focused text sticker. Live edits update the
 * sticker's text as it is typed. Confirmation either drops a sticker that still holds the add_text
 * string or returns to the button menu. Cancellation either restores the text and rectangle from
 * the extras or removes the sticker and detaches the fragment. Each callback does nothing once the
 * activity is destroyed.
 */
package com.norvenia.photwo.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.utils.UiUtils;
import com.norvenia.stickers.controls.TextSticker;

class TextStickerEditCallback implements EditDialogListener {

    final TextStickersFragment fragment;

    TextStickerEditCallback(TextStickersFragment textStickersFragment) {
        fragment = textStickersFragment;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onTextConfirmed(Bundle extras) {
        if (!UiUtils.isActivityDestroyed(fragment.getActivity())) {
            fragment.setActiveCornerDisabled(false);

            // A sticker whose text still equals the add_text string was never given real text, so
            // it is removed rather than kept.
            if (fragment.getFocusedTextSticker() != null
                    && fragment.getString(R.string.add_text).equals(fragment.getFocusedTextSticker().getText())) {
                fragment.getStickersView().removeFocusedSticker();
            } else {
                fragment.resetStickerMargins();
                fragment.showButtonMenu();

                // When the extras carry empty text, the color button is clicked in code, which
                // opens the color picker as if it had been tapped.
                if (extras != null && TextUtils.isEmpty(extras.getString(Intent.EXTRA_TEXT))
                        && fragment.rootView != null) {
                    fragment.rootView.findViewById(R.id.color).performClick();
                }
            }

            fragment.notifyConfirm();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onTextChanged(String text) {
        if (!UiUtils.isActivityDestroyed(fragment.getActivity())) {
            TextSticker sticker = fragment.getFocusedTextSticker();

            if (sticker != null) {
                if (text != null) {
                    text = text.trim();
                }

                // Empty or blank input falls back to the add_text string. For example, "  " trims
                // to "" and the sticker shows add_text, which onTextConfirmed then treats as never
                // edited and removes.
                if (text == null || text.length() == 0) {
                    text = fragment.getString(R.string.add_text);
                }

                sticker.setText(text);
                if (fragment.getStickersView() != null) fragment.getStickersView().invalidate();
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onTextCancelled(Bundle extras) {
        if (!UiUtils.isActivityDestroyed(fragment.getActivity())) {
            fragment.setActiveCornerDisabled(false);
            fragment.resetStickerMargins();

            // Unlike in onTextConfirmed, the extras are read here without a null check, so the
            // dialog must pass them.
            String text = extras.getString(Intent.EXTRA_TEXT);
            RectF rectF = extras.getParcelable("rectangle");
            TextSticker sticker = fragment.getFocusedTextSticker();

            // With no text to restore, the sticker is removed and the fragment detaches itself
            // instead of showing the menu.
            if (TextUtils.isEmpty(text)) {
                if (fragment.getStickersView() != null && sticker != null) {
                    fragment.getStickersView().removeFocusedSticker();
                }

                fragment.detachSelf();
            } else {

                if (sticker != null) {
                    sticker.setText(text);
                    sticker.setRectangle(rectF);
                    if (fragment.getStickersView() != null) fragment.getStickersView().invalidate();
                    fragment.notifyConfirm();
                }

                fragment.showButtonMenu();
            }
        }
    }

}
