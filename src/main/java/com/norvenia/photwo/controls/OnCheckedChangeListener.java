/*
 * Callback receiving the view whose checked state changed and its new state.
 */
package com.norvenia.photwo.controls;

import android.view.View;

public interface OnCheckedChangeListener {
    void onCheckedChanged(View view, boolean isChecked);
}
