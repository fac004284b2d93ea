/*
 * Callback through which a running job reports its progress as an integer value.
 */
package com.norvenia.photwo.service;

public interface ProgressListener {
    void onProgress(int progress);
}
