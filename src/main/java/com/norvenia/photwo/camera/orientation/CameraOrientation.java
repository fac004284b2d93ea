/*
 * Turns the cached sensor orientation into rotation angles in degrees, for the preview against the
 * display rotation and for captured images against device tilt; reading CameraCache may open and
 * release the camera on first use.
 */
package com.norvenia.photwo.camera.orientation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Surface;

import com.norvenia.photwo.camera.cache.CachedCameraInfo;
import com.norvenia.photwo.camera.cache.CameraCache;

/**
 * A class that provides information about camera image/preview orientation.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CameraOrientation {

    /**
     * Returns the camera orientation in degrees (0..360) relative to
     * the current display rotation.
     */
    public static int getDisplayOrientation(Activity activity, boolean front) {
        CachedCameraInfo info = CameraCache.getCameraInfo(front);

        int phoneOrientation = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                phoneOrientation = 0;
                break;
            case Surface.ROTATION_90:
                phoneOrientation = 90;
                break;
            case Surface.ROTATION_180:
                phoneOrientation = 180;
                break;
            case Surface.ROTATION_270:
                phoneOrientation = 270;
                break;
        }
        if (info.front) {
            // Front cameras are mirrored, so the sum is negated; e.g. orientation 270 at rotation
            // 90 gives (360 - 0) % 360 = 0.
            return (360 - ((info.orientation + phoneOrientation) % 360)) % 360;
        } else {
            // E.g. rear orientation 90 at rotation 270 gives (90 - 270 + 360) % 360 = 180.
            return (info.orientation - phoneOrientation + 360) % 360;
        }
    }

    public static int getCaptureOrientation(boolean front, int deviceOrientation) {
        CachedCameraInfo info = CameraCache.getCameraInfo(front);

        // Rounds to the nearest multiple of 90, e.g. 40 becomes 0 and 50 becomes 90; 350 becomes
        // 360, which the final % 360 absorbs.
        deviceOrientation = ((deviceOrientation + 45) / 90) * 90;
        if (info.front) {
            return (info.orientation - deviceOrientation + 360) % 360;
        } else {
            return (info.orientation + deviceOrientation) % 360;
        }
    }

}
