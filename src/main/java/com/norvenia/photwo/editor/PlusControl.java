/*
 * An image button that works as a delete target for the focused sticker of a TwoImageStickersView.
 * handleTouch takes the view's touch events and follows one-finger gestures. Once a gesture has
 * moved past the slop, it switches the icon among plus, delete and hover-delete depending on
 * whether the finger is over the button. On release over the button it removes the sticker and
 * reports it to the StickerDeleteListener. setPlusImage cross-fades each icon change, and the
 * button's own touch listener resets the icon to plus.
 */
package com.norvenia.photwo.editor;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.view.HintedImageButton;
import com.norvenia.photwo.view.TwoImageStickersView;
import com.norvenia.stickers.controls.StickerItem;
import com.norvenia.stickers.models.StickerState;

public class PlusControl extends HintedImageButton {
    private StickerDeleteListener callback;
    /**
     * The resource currently shown. setPlusImage compares against it to skip repeats and to pick
     * the fade's start image.
     */
    private int plusImageRes = R.drawable.btn_add_with_icon_selector;
    private Rect hitRect = new Rect();
    /**
     * The sticker's rectangle captured at ACTION_DOWN, or empty when no sticker was focused.
     */
    private RectF stickerBounds = new RectF();

    private boolean singleTouch = true;
    private float downX;
    private float downY;
    private boolean tracking = true;
    /**
     * Edge slop divided by four in integer arithmetic. For example, a scaled slop of 12 gives 3.0.
     */
    private final float touchSlop = ViewConfiguration.get(getContext()).getScaledEdgeSlop() / 4;

    public PlusControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PlusControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlusControl(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOnTouchListener(new PlusControlTouchListener(this));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setDrawingCacheBackgroundColor(0);
            setBackgroundColor(0);
            setDrawingCacheEnabled(false);
            setWillNotCacheDrawing(true);
            setWillNotDraw(true);
        }
    }

    public boolean handleTouch(TwoImageStickersView view, MotionEvent event) {
        // Hit rect is in the parent's coordinates, so the hit test only holds when the event's x
        // and y share that space.
        getHitRect(hitRect);

        // True on a one-pointer DOWN. Once a second pointer appears it stays false until the next
        // DOWN, and the icon falls back to plus.
        singleTouch = (event.getActionMasked() == MotionEvent.ACTION_DOWN || singleTouch)
                && event.getPointerCount() == 1;

        final boolean hitRegion = hitRect.contains(
                (int) event.getX(), (int) event.getY());

        final StickerItem sticker = view.getFocusedSticker();
        final boolean hasSticker = sticker != null;

        if (!singleTouch) {
            setPlusImage(R.drawable.btn_add_with_icon_selector);
        } else {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                if (hasSticker) {
                    stickerBounds.set(sticker.getRectangle());
                } else {
                    stickerBounds.setEmpty();
                }
            }

            // Stays set until the pointer has moved past the slop on both axes
            tracking = !(event.getActionMasked() != MotionEvent.ACTION_DOWN &&
                    (!tracking || event.getActionMasked() == MotionEvent.ACTION_MOVE
                            && (Math.abs(event.getX() - downX) > touchSlop
                            && Math.abs(event.getY() - downY) > touchSlop)));


            // Reached only after a drag has passed the slop on both axes. With slop 3, a move of
            // dx 5 and dy 2 keeps tracking and changes nothing, and a tap with no such move
            // deletes nothing on UP.
            if (!tracking) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        setPlusImage(hasSticker ?
                                (hitRegion ? R.drawable.btn_delete_text_hover : R.drawable.btn_delete_text) :
                                R.drawable.btn_add_with_icon_selector);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (hasSticker && hitRegion) {
                            view.removeSticker(sticker);

                            //Changing the state
                            if (stickerBounds != null && !stickerBounds.isEmpty()) {
                                // Puts back the rectangle from the start of the gesture and makes
                                // the sticker visible, so the callback receives it as it was
                                // before the drag.
                                sticker.setRectangle(stickerBounds);
                            }
                            sticker.changeState(StickerState.Visible);

                            if (callback != null) {
                                callback.onStickerDeleted(sticker);
                            }
                        }
                        setPlusImage(R.drawable.btn_add_with_icon_selector);
                        break;
                }
            }
        }
        // Never consumes the event, so the caller's own handling still runs.
        return false;
    }

    public void setCallback(StickerDeleteListener callback) {
        this.callback = callback;
    }

    public void setPlusImage(int plusImageRes) {
        // Same resource does nothing. Otherwise the icon fades from the current one to the new
        // one, taking 100 ms when entering hover or going from hover to plain delete, and 150 ms
        // for every other change. Before Ice Cream Sandwich the icon is swapped with no fade.
        if (plusImageRes != this.plusImageRes) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                final TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                        getResources().getDrawable(this.plusImageRes),
                        getResources().getDrawable(plusImageRes)
                });
                td.setCrossFadeEnabled(true);
                setImageDrawable(td);
                td.startTransition((plusImageRes == R.drawable.btn_delete_text_hover ||
                        this.plusImageRes == R.drawable.btn_delete_text_hover && plusImageRes == R.drawable.btn_delete_text) ? 100 : 150);
            } else {
                setImageResource(plusImageRes);
            }
            this.plusImageRes = plusImageRes;
        }
    }
}
