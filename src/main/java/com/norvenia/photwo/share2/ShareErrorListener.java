/*
 * Receives the exception, possibly null, that a share delegate reports.
 */
package com.norvenia.photwo.share2;

public interface ShareErrorListener {

    void onError(Exception exception);
}
