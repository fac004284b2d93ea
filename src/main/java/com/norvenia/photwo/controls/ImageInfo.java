/*
 * Plain holder for a byte count, an image size and a single-image flag.
 */
package com.norvenia.photwo.controls;

import com.norvenia.photwo.model.Size;

class ImageInfo {
    long bytes;
    Size size;
    boolean isSingle;
}
