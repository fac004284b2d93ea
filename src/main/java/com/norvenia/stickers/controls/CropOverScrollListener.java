/*
 * Receives the summed distance a crop rectangle strayed outside its range.
 */
package com.norvenia.stickers.controls;

public interface CropOverScrollListener {
    void onOverflow(float overflow);
}
