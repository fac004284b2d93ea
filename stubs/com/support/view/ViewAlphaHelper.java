// Stand-in for a view-alpha compat helper (com.support.view): sets the view's alpha.
package com.support.view;

import android.view.View;

public class ViewAlphaHelper {
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
