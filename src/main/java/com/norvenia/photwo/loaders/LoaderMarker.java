/*
 * Declares an empty package-private class with no members.
 */
package com.norvenia.photwo.loaders;

class LoaderMarker {
}
