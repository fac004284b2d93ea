/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.norvenia.photwo.camera;

@SuppressWarnings("EmptyMethod")
class CameraPlaceholder {
}
