package com.viewpagerindicator;

/**
 * One fade step: lowers the indicator's alpha by fadeStep and runs again 30 ms later until the
 * indicator is invisible. Does nothing unless fading is enabled.
 */
class FadeOutRunnable implements Runnable {

    static final int FRAME_DELAY = 30;
    final DrawablePageIndicator indicator;

    FadeOutRunnable(DrawablePageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void run() {
        if (!indicator.fading) {
            return;
        }
        // Clamped at zero, e.g. alpha 0.1 with step 0.25 gives 0, and the loop stops.
        float alpha = Math.max(indicator.getIndicatorAlpha() - indicator.fadeStep, 0.0f);
        indicator.setIndicatorAlpha(alpha);
        if (alpha > 0.0f) {
            // Reposts itself. Clearing fading stops the loop at the next step.
            indicator.postDelayed(this, FRAME_DELAY);
        }
    }
}
