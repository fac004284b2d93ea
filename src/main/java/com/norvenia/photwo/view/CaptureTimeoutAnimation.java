/*
 * Slide animation behind CaptureTimeout. Each frame copies its current translation back into the
 * timeout's savedX and savedY. It plays countdown beeps through the timeout's soundPool as the
 * offset shrinks past thresholds. On completion it presses the view, fires the callback, resets
 * the position and schedules ResetPressedTask to unpress it. While the timeout is disabled, each
 * frame only resets its position.
 */
package com.norvenia.photwo.view;

import android.graphics.Matrix;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

class CaptureTimeoutAnimation extends TranslateAnimation {
    final CaptureTimeout timeout;
    float[] matrixValues = new float[9];
    int tickCount;

    CaptureTimeoutAnimation(CaptureTimeout timeout, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        this.timeout = timeout;
        // The starting tick count is the whole thousands in distanceToTime of the saved offset; a
        // value of 3500 gives 3 ticks.
        tickCount = (int) Math.floor(0.001 * CaptureTimeout.distanceToTime(timeout.savedX + timeout.savedY));
    }

    @Override
    protected void applyTransformation(float time, Transformation dest) {
        super.applyTransformation(time, dest);
        if (!timeout.isEnabled()) {
            timeout.resetPosition();
            return;
        }
        // Reads the translation the superclass just applied, so savedX and savedY follow the
        // on-screen offset.
        dest.getMatrix().getValues(matrixValues);
        timeout.savedX = matrixValues[Matrix.MTRANS_X];
        timeout.savedY = matrixValues[Matrix.MTRANS_Y];
        // Each threshold is a tenth of maxSlide per remaining tick. With maxSlide 100 and
        // tickCount 3, beeps fire once the combined offset is within 30, then 20, 10 and 0. The
        // last beep, at tickCount 0, uses beepTwiceId. After that the threshold is negative, so no
        // further beep plays.
        if (Math.abs(timeout.savedX + timeout.savedY) <= tickCount * CaptureTimeout.maxSlide / 10) {
            if (tickCount == 0) {
                timeout.soundPool.play(timeout.beepTwiceId, 1, 1, 0, 0, 1);
            } else {
                timeout.soundPool.play(timeout.beepOnceId, 1, 1, 0, 0, 1);
            }
            tickCount--;
        }

        // The time only reaches 1 at the end of the animation. ResetPressedTask clears the pressed
        // state 500 ms later.
        if (time >= 1.0f) {
            timeout.setPressed(true);
            if (timeout.callback != null) {
                timeout.callback.onAction();
            }
            timeout.resetPosition();
            timeout.postDelayed(new ResetPressedTask(this), 500);
        }
    }
}
