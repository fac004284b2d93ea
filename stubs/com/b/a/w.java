// Stand-in for NineOldAndroids' ValueAnimator.AnimatorUpdateListener (obfuscated com.b.a.w): called on every frame of a p.
package com.b.a;

public interface w {
    /** onAnimationUpdate. */
    void a(p animation);
}
