/*
 * Plain data holder for one camera's id, facing, sensor orientation and supported preview and
 * picture sizes, as stored in the camera info cache.
 */
package com.norvenia.photwo.camera.cache;

import android.hardware.Camera;

import java.util.List;

public class CachedCameraInfo {
    public int cameraId;
    /**
     * True when the hardware reports front facing, which can differ from the slot that was
     * requested.
     */
    public boolean front;
    public int orientation;
    public List<Camera.Size> previewSizes;
    public List<Camera.Size> pictureSizes;

    public CachedCameraInfo(int cameraId, boolean front, int orientation, List<Camera.Size> previewSizes, List<Camera.Size> pictureSizes) {
        this.cameraId = cameraId;
        this.front = front;
        this.orientation = orientation;
        this.previewSizes = previewSizes;
        this.pictureSizes = pictureSizes;
    }
}
