/*
 * Opens the rear or front camera and, the first time each slot is opened, records that camera's
 * info and supported sizes into the two-slot cache array passed in; the caller owns the returned
 * Camera and must release it.
 */
package com.norvenia.photwo.camera.cache;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
class CameraOpener {
    public static Camera openCameraAndCache(CachedCameraInfo[] cameraInfoCache, boolean front) {
        int cameraId = 0;
        // Front falls back to camera 0 when only one camera exists, so the front slot can end up
        // holding rear-camera info.
        if (front && Camera.getNumberOfCameras() > 1) {
            cameraId = 1;
        }

        // at this point cameraId is
        // 0 - rear camera (priority); 1 - front camera;
        Camera camera = Camera.open(cameraId);
        CachedCameraInfo info = cameraInfoCache[front ? 1 : 0];
        // update cached camera info
        if (info == null) {
            android.hardware.Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            cameraInfoCache[front ? 1 : 0] = new CachedCameraInfo(
                    cameraId, cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT,
                    cameraInfo.orientation, camera.getParameters().getSupportedPreviewSizes(),
                    camera.getParameters().getSupportedPictureSizes());
        }
        return camera;
    }
}
