/*
 * Carries four picture callbacks to the camera handler thread, where run hands them unchanged to
 * the camera's takePicture. It then opens callLock for the caller blocked in
 * CameraHolder.takePicture.
 */
package com.norvenia.photwo.camera;

import android.hardware.Camera;

/**
 * Runs takePicture on the handler thread and releases the caller waiting in takePicture.
 */
class TakePictureTask implements Runnable {

    final CameraHolder proxy;
    final Camera.ShutterCallback shutterCallback;
    final Camera.PictureCallback rawCallback;
    final Camera.PictureCallback postviewCallback;
    final Camera.PictureCallback jpegCallback;

    TakePictureTask(CameraHolder proxy, Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                    Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        this.proxy = proxy;
        shutterCallback = shutter;
        rawCallback = raw;
        postviewCallback = postview;
        jpegCallback = jpeg;
    }

    @Override
    public void run() {
        try {
            proxy.manager.camera.takePicture(shutterCallback, rawCallback, postviewCallback, jpegCallback);
            // Opened only after takePicture returns normally; when it throws, the catch below
            // skips this line.
            proxy.manager.callLock.open();
        } catch (RuntimeException e) {
            // failures of takePicture are only printed
            e.printStackTrace();
        }
    }
}
