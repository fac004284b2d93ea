/*
 * Callback that receives a selected color as an int.
 */
package com.norvenia.photwo.controls;

public interface ColorSelectListener {
    void onColorSelected(int color);
}
