/*
 * Receives requests to capture a picture and notices that the picture was reverted.
 */
package com.norvenia.photwo.view;

public interface TakePictureCallback {

    public void onCaptureRequested();

    public void onReverted();
}
