// Stand-in for NineOldAndroids' PropertyValuesHolder (obfuscated com.b.a.k): named float values, over the framework holder.
package com.b.a;

import android.animation.PropertyValuesHolder;

public class k {
    final PropertyValuesHolder holder;

    private k(PropertyValuesHolder holder) {
        this.holder = holder;
    }

    /** ofFloat. */
    public static k a(String propertyName, float... values) {
        return new k(PropertyValuesHolder.ofFloat(propertyName, values));
    }
}
