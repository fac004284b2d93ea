package com.norvenia.photwo.loaders;

/**
 * Reported when the content's MIME type maps to no image extension.
 */
public class ReplaceImageLoader$UnsupportedFormatException extends Exception {
}
