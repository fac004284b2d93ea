/*
 * Shows a bottom popup offering to undo the latest action. It auto-dismisses after a timeout
 * posted to an UndoHandler. A pending action ends in exactly one way: undo through the button,
 * onDismiss through the timeout or dismiss, or silent clearing when a new action is shown. The
 * action's Bundle can be saved into and read back from an outState bundle.
 */
package com.norvenia.photwo.controls;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvenia.photwo.camera.selfie_collage.R;

public final class UndoPopup {
    private PopupWindow popup;
    private Handler handler;
    /**
     * Package-visible so the click listener and handler can reach it. Null means nothing is
     * pending.
     */
    UndoAction action;

    /**
     * Milliseconds before the popup dismisses itself.
     */
    private int timeout = 5000;

    private float density;
    private View container;
    private Button undoButton;
    private TextView messageView;

    public UndoPopup(View container) {
        if (container == null)
            throw new IllegalArgumentException("container must not be null.");

        handler = new UndoHandler(this);
        this.container = container;
        Context context = container.getContext();
        density = container.getResources().getDisplayMetrics().density;
        final LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.undo_popup, null);
        undoButton = (Button)view.findViewById(R.id.undo);
        undoButton.setOnClickListener(new UndoClickListener(this));
        undoButton.setOnTouchListener(new UndoTouchListener(this));

        messageView = (TextView)view.findViewById(R.id.text);
        popup = new PopupWindow(view);
        popup.setAnimationStyle(R.style.fade_animation);
        // Width in dp picks one of four popup widths. For example, 1080 pixels at density 3 is
        // 360dp, giving 330dp, or 990 pixels.
        int screenWidth = (int)(context.getResources().getDisplayMetrics().widthPixels / density);
        if (screenWidth < 300) {
            popup.setWidth((int)(280.0f * density));
        } else if (screenWidth < 350) {
            popup.setWidth((int)(300.0f * density));
        } else if (screenWidth < 500) {
            popup.setWidth((int)(330.0f * density));
        } else {
            popup.setWidth((int)(450.0f * density));
        }

        popup.setHeight((int)messageView.getResources().getDimension(R.dimen.undo_popup_height));
    }

    /**
     * Reads back the Bundle that saveState stored under the same key. Returns null when the bundle
     * is null or the key is missing.
     */
    public static Bundle getSavedState(Bundle outState) {
        return outState != null && outState.containsKey("UndoSavedState") ? outState.getBundle("UndoSavedState") : null;
    }

    /**
     * Notifies the pending action before clearing it, unlike clearAction alone.
     */
    public void dismiss() {
        if (action != null)
            action.onDismiss();
        clearAction();
        hidePopup();
    }

    /**
     * Replaces any pending action without calling its onDismiss. A null action updates the text
     * but shows nothing.
     */
    public void show(String message, UndoAction action) {
        clearAction();
        hidePopup();
        messageView.setText(messageView.getResources().getString(R.string.undo_cap, message));
        this.action = action;
        if (this.action != null) {
            try
            {
                // Sits above the bottom edge by the minimum control size plus 10 pixels.
                popup.showAtLocation(container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) messageView.getResources().getDimension(R.dimen.minControlSize) + 10);
                handler.sendMessageDelayed(handler.obtainMessage(), timeout);
            } catch (Exception e) {
                e.printStackTrace();
                // If showing fails, the action is dismissed rather than left pending without a
                // popup.
                dismiss();
            }
        }
    }

    public void clearAction() {
        // A null token removes every queued message, so a stale timeout cannot dismiss a newer
        // action.
        handler.removeCallbacksAndMessages(null);
        action = null;
    }

    /**
     * Writes nothing when no action is pending or it has no state.
     */
    public void saveState(Bundle outState) {
        if (action != null && action.state != null)
            outState.putBundle("UndoSavedState", action.state);
    }

    public void hidePopup() {
        if (popup != null && popup.isShowing())
            popup.dismiss();
    }
}
