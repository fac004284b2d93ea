/*
 * Resets the plus control's icon to plus on down, up, outside and cancel, and ignores every other
 * action. It returns false, so the button's normal touch handling still receives each event.
 */
package com.norvenia.photwo.editor;

import android.view.MotionEvent;
import android.view.View;

import com.norvenia.photwo.camera.selfie_collage.R;

class PlusControlTouchListener implements View.OnTouchListener {
    final PlusControl control;

    PlusControlTouchListener(PlusControl control) {
        this.control = control;
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                this.control.setPlusImage(R.drawable.btn_add_with_icon_selector);
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.control.setPlusImage(R.drawable.btn_add_with_icon_selector);
                break;
        }

        return false;
    }
}
