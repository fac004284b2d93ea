package com.viewpagerindicator;

/**
 * Theme attributes of the indicator's views. No theme of the app sets an indicator style, so
 * the attribute is 0: the views take no default style.
 */
final class R {
    static final int vpiIconPageIndicatorStyle = 0;
}
