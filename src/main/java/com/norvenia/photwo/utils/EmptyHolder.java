package com.norvenia.photwo.utils;

/**
 * Holds nothing.
 */
class EmptyHolder {
}
