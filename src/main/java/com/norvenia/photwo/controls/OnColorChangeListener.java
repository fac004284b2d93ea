/*
 * Callback receiving the newly picked color as an ARGB int.
 */
package com.norvenia.photwo.controls;

public interface OnColorChangeListener {
    void onColorChanged(int color);
}
