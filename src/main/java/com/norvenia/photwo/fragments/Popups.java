/*
 * Names the open text picker; EXTRA is the bundle key that stores its ordinal.
 */
package com.norvenia.photwo.fragments;

enum Popups {
    None,
    FontPicker,
    ColorPicker;

    public static final String EXTRA = Popups.class.getName();

}
