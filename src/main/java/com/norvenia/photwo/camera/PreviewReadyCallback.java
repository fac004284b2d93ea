/*
 * Hook that CameraPreviewApi14 calls after queueing its preview texture and start.
 */
package com.norvenia.photwo.camera;

public interface PreviewReadyCallback {

    public void onPreviewReady();

}
