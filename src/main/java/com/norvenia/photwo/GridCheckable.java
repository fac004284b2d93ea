package com.norvenia.photwo;

/**
 * Items in a grid that can report whether they are enabled.
 */
public interface GridCheckable {
    boolean isEnabled();
}
