/*
 * Focus point, scale factor and rotation of a gesture; ScaleRotateDetector reports the rotation in
 * degrees.
 */
package com.norvenia.stickers.gesture;

public interface GestureTransform {

    float getFocusX();

    float getFocusY();

    float getScale();

    double getRotation();
}
