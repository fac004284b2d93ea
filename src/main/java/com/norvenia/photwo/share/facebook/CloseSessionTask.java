/*
 * Runnable that closes the active Facebook session and swallows any exception; closeSessionAsync
 * runs it on a new thread.
 */
package com.norvenia.photwo.share.facebook;

final class CloseSessionTask implements Runnable {
    @Override
    public void run() {
        try {
            FacebookShareDelegate.closeSession();
        } catch (Exception ignored) {
        }
    }
}
