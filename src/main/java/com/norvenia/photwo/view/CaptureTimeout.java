/*
 * A draggable button that sets a capture countdown by how far it is pulled up, or left in
 * landscape layouts. It then slides back to rest, and the remaining slide length stands for the
 * time left. onTouchEvent adds the drag into offsetX or offsetY and holds the view there with
 * zero-length animations. On release, finishSwipe turns the distance into milliseconds and starts
 * the settle animation, or resets if the result is under a second. slideBack sets the same kind of
 * offset from a time. The ViewStateListener hears onStarted when a countdown begins and onStopped
 * on reset.
 */
package com.norvenia.photwo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.utils.ExpandedTouchDelegate;
import com.norvenia.stickers.gesture.ScreenMetrics;

public class CaptureTimeout extends ImageView
{
    /**
     * Full drag range, 80% of the longer screen side; timeToDistance and distanceToTime treat a
     * full drag as 10 seconds.
     */
    static final int maxSlide = (int) (ScreenMetrics.maxScreenSide * .8);
    private PathEffect dashEffect = new DashPathEffect(new float[]{1, maxSlide / 10}, 0);
    private TranslateAnimation currentAnimation;
    private TranslateAnimation settleAnimation;
    private final int noPointerId = -1;
    /**
     * Id of the pointer being tracked, or noPointerId when none is; onTouchEvent finishes the
     * swipe whenever it holds noPointerId.
     */
    private int activePointerId = noPointerId;
    private Interpolator interpolator = new AccelerateInterpolator(.8f);
    private float offsetX = 0;
    private float offsetY = 0;
    private float downX;
    private float downY;
    /**
     * Start offset of the running settle animation; ACTION_DOWN resumes dragging from here.
     */
    float savedX = 0;
    float savedY = 0;
    ViewStateListener callback;
    private long settleDuration = 0;
    private Paint linePaint = new Paint();
    private Path path = new Path();
    private boolean landscape;
    SoundPool soundPool;
    int beepOnceId;
    int beepTwiceId;

    public CaptureTimeout(Context context, AttributeSet attrs) {
        super(context, attrs);
        landscape = getResources().getBoolean(R.bool.landscape);
        soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        beepOnceId = soundPool.load(context, R.raw.beep_once, 1);
        beepTwiceId = soundPool.load(context, R.raw.beep_twice, 1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view is attached once, with its screen, so the sounds go with it.
        soundPool.release();
    }

    private void startSettle(long duration, float x, float y) {
        // Remembers where the slide began, so a touch that interrupts it can restart from that
        // offset.
        savedX = x;
        savedY = y;
        settleDuration = duration;
        reset();
        // Animates from the dragged offset back to 0 over the whole countdown, so reaching rest
        // marks its end.
        currentAnimation = new CaptureTimeoutAnimation(this, savedX, 0, savedY, 0);
        currentAnimation.setInterpolator(interpolator);
        currentAnimation.setDuration(settleDuration);
        startAnimation(currentAnimation);
        // During the countdown the view keeps its layout position. The delegate extends its hit
        // area by maxSlide toward the drag side, so touches along the path still reach it.
        setTouchDelegateActive(true);
        if (callback != null) {
            callback.onStarted();
        }
    }

    private static float timeToDistance(long time) {
        // Long integer arithmetic truncates before the float result: with maxSlide 1536, 5000 ms
        // gives 1536 * 5000 / 10000 = 768 pixels.
        return maxSlide * time / 10000;
    }

    static long distanceToTime(float distance) {
        // Inverse of timeToDistance, ignoring sign: -768 pixels with maxSlide 1536 gives 5000 ms.
        return (long) (10000 * Math.abs(distance) / maxSlide);
    }

    private void reset() {
    }

    final void resetPosition()
    {
        // Returns to rest: the hit area goes back to normal, and offsets and animation are cleared
        // before listeners hear onStopped.
        reset();
        setTouchDelegateActive(false);
        offsetY = offsetX = 0;
        removeCallbacks(null);
        currentAnimation = null;
        clearAnimation();
        invalidate();
        if (callback != null) {
            callback.onStopped();
        }
    }

    final void finishSwipe()
    {
        if (!isAnimating())
        {
            // The drag moves only one axis, so the sum is that axis's offset. With maxSlide 1536,
            // a 100-pixel pull gives 651 ms and is discarded, while a 768-pixel pull gives 5000
            // ms.
            long estimatedDuration = distanceToTime(Math.abs(offsetX + offsetY));
            if (estimatedDuration < 1000)
            { //less than a second
                resetPosition();
            }
            else
            {
                startSettle(estimatedDuration, offsetX, offsetY);
                // Offsets are cleared because the animation now owns the position, starting from
                // savedX and savedY.
                offsetX = offsetY = 0;
            }
        }
    }

    private void applyOffset() {
        // A zero-length translation with fill-after pins the view at the drag offset. It is
        // skipped while a countdown runs, so it does not replace that animation.
        if (!isAnimating())
        {
            settleAnimation = new TranslateAnimation(offsetX, offsetX, offsetY, offsetY);
            settleAnimation.restrictDuration(0);
            settleAnimation.setFillAfter(true);
            startAnimation(settleAnimation);
        }
    }

    private void setTouchDelegateActive(boolean active) {
        ViewParent parent = getParent();
        if (parent instanceof View) {
            TouchDelegate delegate = null;
            View parentView = (View) parent;
            if (active) {
                Rect hitRect = new Rect();
                getHitRect(hitRect);
                if (landscape) {
                    // The view only moves left or up, so only that edge is extended.
                    hitRect.left -= maxSlide;
                }
                else {
                    hitRect.top -= maxSlide;
                }
                delegate = new ExpandedTouchDelegate(hitRect, this);
            }
            // A null delegate is set when deactivating, which removes the extended area.
            parentView.setTouchDelegate(delegate);
        }
    }

    public void slideBack(long time) {
        if (!isAnimating()) {
            // The 300 ms this slide takes is deducted first: time 3300 with maxSlide 1536 gives
            // -(1536 * 3000 / 10000) = -460 pixels.
            float distance = -timeToDistance(time - 300);
            if (landscape) {
                offsetX = distance;
            }
            else {
                offsetY = distance;
            }
            // Slides from rest out to the offset over 300 ms and stays there through fill-after,
            // while offsetX or offsetY keeps that distance.
            settleAnimation = new TranslateAnimation(0, offsetX, 0, offsetY);
            settleAnimation.setDuration(300);
            settleAnimation.setFillAfter(true);
            settleAnimation.setInterpolator(interpolator);
            settleAnimation.setAnimationListener(new CaptureTimeoutAnimationListener(this));
            startAnimation(settleAnimation);
        }
    }

    public boolean isAnimating()
    {
        // Only the settle countdown counts; drag and slideBack animations live in settleAnimation
        // and never make this true.
        return currentAnimation != null && !currentAnimation.hasEnded();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            final int action = MotionEventCompat.getActionMasked(ev);
            int pointerIndex;
            float x, y;

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    pointerIndex = MotionEventCompat.getActionIndex(ev);
                    x = MotionEventCompat.getX(ev, pointerIndex);
                    y = MotionEventCompat.getY(ev, pointerIndex);

                    // Remember where we started (for dragging)
                    if (isAnimating()) {
                        reset();
                        currentAnimation = null;
                        offsetX = savedX;
                        offsetY = savedY;
                    }
                    else {
                        offsetX = 0;
                        offsetY = 0;
                    }
                    Log.v("CaptureTimeout", "ACTION_DOWN x=" + x + "; y=" + y);
                    downX = x;
                    downY = y;
                    // Save the ID of this pointer (for dragging)
                    activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Find the index of the active pointer and fetch its position
                    pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);

                    if (pointerIndex != -1) {
                        x = MotionEventCompat.getX(ev, pointerIndex);
                        y = MotionEventCompat.getY(ev, pointerIndex);
                        Log.v("CaptureTimeout", "ACTION_MOVE x=" + x + "; y=" + y);
                        float dX = x - downX;
                        float dY = y - downY;

                        if (landscape) {
                            offsetX += dX;
                            // Clamped to the range -maxSlide to 0, so dragging the other way never
                            // moves past rest.
                            offsetX = Math.max(Math.min(offsetX, 0), -maxSlide);
                        }
                        else {
                            offsetY += dY;
                            offsetY = Math.max(Math.min(offsetY, 0), -maxSlide);
                        }
                        applyOffset();
                        // Rebasing on every move makes each event add only the distance since the
                        // previous one.
                        downX = x;
                        downY = y;
                    }

                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = noPointerId;
                    break;
                }

                case MotionEvent.ACTION_UP:
                    activePointerId = noPointerId;
                    break;

                case MotionEventCompat.ACTION_POINTER_UP: {
                    pointerIndex = MotionEventCompat.getActionIndex(ev);
                    final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                    if (pointerId == activePointerId) {
                        // When the tracked finger lifts, tracking moves to the other of the first
                        // two pointers. The reference point is rebased on that pointer so the view
                        // does not jump.
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        downX = MotionEventCompat.getX(ev, newPointerIndex);
                        downY = MotionEventCompat.getY(ev, newPointerIndex);
                        Log.v("CaptureTimeout", "ACTION_POINTER_UP x=" + downX + "; y=" + downY);
                        activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                    }
                    break;
                }
            }

            // Up, cancel, or any event that arrives with no tracked pointer ends the swipe.
            if (activePointerId == noPointerId) {
                finishSwipe();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The event is consumed while a countdown runs or while the view is displaced but not
        // pressed; otherwise normal click handling receives it.
        if (isAnimating() || (!isPressed() && (offsetX != 0 || offsetY != 0))) {
            return true;
        }
        else {
            return super.onTouchEvent(ev);
        }
    }

    public void setCallback(ViewStateListener callback) {
        this.callback = callback;
    }
}
