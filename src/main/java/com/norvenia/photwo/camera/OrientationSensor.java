/*
 * Turns raw orientation degrees into the rotation code kept on OrientationManager and calls its
 * callback. A code changes only when the reading is within 15 degrees of 0, 90, 180 or 270, unless
 * no code is set yet, so readings near the 45-degree boundaries leave it unchanged. Every known
 * reading is also passed on raw through onOrientationChanged.
 */
package com.norvenia.photwo.camera;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationSensor extends OrientationEventListener {

    final OrientationManager orientationManager;

    OrientationSensor(OrientationManager orientationManager,
                      Context context, int rate) {
        super(context, rate);
        this.orientationManager = orientationManager;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        // Unknown readings, as when the device lies flat, are dropped without any callback.
        if (degrees != OrientationEventListener.ORIENTATION_UNKNOWN) {
            // Example: 80 degrees is accepted and sets code 4; 60 degrees is ignored unless no
            // code is set yet.
            if (orientationManager.orientation == OrientationEventListener.ORIENTATION_UNKNOWN
                || (degrees > 345) || (degrees < 15) || ((degrees > 75) && (degrees < 105))
                || ((degrees > 165) && (degrees < 195)) || ((degrees > 255) && (degrees < 285))) {
                try {
                    int oldRotation = orientationManager.orientation;
                    // Orientation codes as mapped by OrientationManager.orientationToDegrees
                    if ((degrees > 315) || (degrees < 45)) {
                        if (orientationManager.orientation != 1) {
                            orientationManager.orientation = 1;
                        }
                    } else {
                        if ((degrees < 315) && (degrees >= 225)) {
                            if (orientationManager.orientation != 3) {
                                orientationManager.orientation = 3;
                            }
                        } else {
                            if ((degrees < 225) && (degrees >= 135)) {
                                if (orientationManager.orientation != 2) {
                                    orientationManager.orientation = 2;
                                }
                            } else {
                                if ((degrees < 135) && (degrees > 45)) {
                                    if (orientationManager.orientation != 4) {
                                        orientationManager.orientation = 4;
                                    }
                                }
                            }
                        }
                    }
                    // onRotationChanged fires only when the code changed, passing the raw degrees
                    // and both codes in degrees. Its exceptions are printed, so the raw callback
                    // below still runs.
                    if (oldRotation != orientationManager.orientation && orientationManager.callback != null) {
                        try {
                            int newOrientation = OrientationManager.orientationToDegrees(orientationManager.orientation);
                            int oldOrientation = OrientationManager.orientationToDegrees(oldRotation);
                            orientationManager.callback.onRotationChanged(degrees, oldOrientation, newOrientation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Every known reading reaches onOrientationChanged, even those in the ignored bands.
            if (orientationManager.callback != null) {
                orientationManager.callback.onOrientationChanged(degrees);
            }
        }
    }
}
