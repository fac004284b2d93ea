package com.norvenia.photwo.camera.cache;

import android.hardware.Camera;

import com.norvenia.photwo.camera.CameraLogger;

/**
 * A class that caches result of getCameraInfo* methods.
 */
public class CameraCache {
    // cached info for the rear (0) and front (1) camera
    private static CachedCameraInfo[] cameraInfoCache;

    /**
     * The array is created on first use and shared by every caller.
     */
    private static void ensureCache() {
        if (cameraInfoCache == null) {
            cameraInfoCache = new CachedCameraInfo[2];
        }
    }

    public static CachedCameraInfo getCameraInfo(boolean front) {
        ensureCache();

        CachedCameraInfo info = cameraInfoCache[front ? 1 : 0];
        if (info == null) {
            CameraLogger.logClassMessage(CameraCache.class, "retrieveCamera() openCamera().release() " + (front ? "front" : "rear"));
            // Opening the camera fills the cache slot as a side effect. The camera is released at
            // once because only its info is needed here.
            openCamera(front).release();
            info = cameraInfoCache[front ? 1 : 0];
        }
        return info;
    }

    /**
     * Always call Camera#release()
     * @return a Camera#open(cameraId) element.
     */
    public static Camera openCamera(boolean front) {
        // The cache must exist before CameraOpener writes into it.
        CameraCache.ensureCache();
        return CameraOpener.openCameraAndCache(CameraCache.cameraInfoCache, front);
    }
}
