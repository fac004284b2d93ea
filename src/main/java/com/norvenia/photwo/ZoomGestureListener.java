/*
 * Turns pinch scale events into camera zoom steps. Each event adds (factor - 1) times 0.7 of
 * maxZoom to the fractional activity.zoom and clamps it. Camera parameters are only written when
 * the whole-number zoom changes and differs from the camera's. It then shows a toast and resets
 * focus where focus areas exist.
 */
package com.norvenia.photwo;

import android.hardware.Camera;
import android.view.ScaleGestureDetector;

class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final CameraActivity activity;

    ZoomGestureListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();

        if (null != activity.camera) {
            int oldZoom = (int) activity.zoom;

            // With maxZoom 30 and factor 1.1, zoom rises by 2.1, so 5.0 becomes 7.1 and step 7
            // replaces 5. Fractions carry over, so slow pinches still add up.
            activity.zoom += ((factor - 1) * (activity.maxZoom * .7f));

            // The zoom is clamped to the range 0 (no zoom) to maxZoom.
            if (activity.zoom < 0) {
                activity.zoom = 0;
            } else if (activity.zoom > activity.maxZoom) {
                activity.zoom = activity.maxZoom;
            }

            final int zoom = (int) activity.zoom;
            if (zoom != oldZoom) {
                Camera.Parameters params = activity.camera.getParameters();
                if (params.getZoom() != zoom) {
                    activity.showZoomToast(zoom);
                    params.setZoom(zoom);
                    activity.camera.setParameters(params);

                    // reset to camera focus

                    if (activity.previewController != null && activity.previewController.canFocus() && activity.previewController.hasFocusAreas()) {
                        activity.previewController.resetFocus(true);
                    }

                }
            }
        }


        // True tells ScaleGestureDetector the event was consumed, so the next factor is measured
        // from this span.
        return true;
    }
}
