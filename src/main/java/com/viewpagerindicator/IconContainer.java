package com.viewpagerindicator;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The horizontal row that holds DrawablePageIndicator's icons.
 */
class IconContainer extends LinearLayout {

    IconContainer(Context context, int defStyleAttr) {
        // No attribute set is passed, so only defStyleAttr styles the row.
        super(context, null, defStyleAttr);
    }
}
