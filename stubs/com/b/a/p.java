// Stand-in for NineOldAndroids' ValueAnimator (obfuscated com.b.a.p): runs on android.animation.ValueAnimator.
package com.b.a;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public class p {
    private final ValueAnimator animator;

    private p(ValueAnimator animator) {
        this.animator = animator;
    }

    /** ofInt. */
    public static p a(int... values) {
        return new p(ValueAnimator.ofInt(values));
    }

    /** ofFloat. */
    public static p a(float... values) {
        return new p(ValueAnimator.ofFloat(values));
    }

    /** ofPropertyValuesHolder. */
    public static p a(k... values) {
        PropertyValuesHolder[] holders = new PropertyValuesHolder[values.length];
        for (int i = 0; i < values.length; i++) {
            holders[i] = values[i].holder;
        }
        return new p(ValueAnimator.ofPropertyValuesHolder(holders));
    }

    /** setDuration. */
    public p a(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** addUpdateListener. */
    public void a(final w listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.a(p.this);
            }
        });
    }

    /** setInterpolator. */
    public void a(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /** start. */
    public void a() {
        animator.start();
    }

    /** getAnimatedValue. */
    public Object f() {
        return animator.getAnimatedValue();
    }

    /** getAnimatedValue(propertyName). */
    public Object a(String propertyName) {
        return animator.getAnimatedValue(propertyName);
    }

    /** isRunning. */
    public boolean h() {
        return animator.isRunning();
    }

    /** cancel. */
    public void g() {
        animator.cancel();
    }

    /** removeAllUpdateListeners. */
    public void b() {
        animator.removeAllUpdateListeners();
    }
}
