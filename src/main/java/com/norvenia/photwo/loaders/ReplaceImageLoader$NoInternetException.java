package com.norvenia.photwo.loaders;

/**
 * Reported when a download is needed but no network is available.
 */
public class ReplaceImageLoader$NoInternetException extends Exception {
}
