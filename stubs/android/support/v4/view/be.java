// Stand-in for support-v4's ViewCompat under its obfuscated name: postInvalidateOnAnimation.
package android.support.v4.view;

import android.view.View;

public class be {
    /** postInvalidateOnAnimation. */
    public static void b(View view) {
        ViewCompat.postInvalidateOnAnimation(view);
    }
}
