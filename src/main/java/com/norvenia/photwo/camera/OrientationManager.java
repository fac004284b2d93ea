/*
 * Tracks coarse device rotation from the orientation sensor and reports it to one
 * OrientationCallback. It also offers a helper that animates views against a rotation. The
 * orientation field holds a code from 1 to 4, or unknown, written by OrientationSensor;
 * orientationToDegrees converts it for the callback. The sensor is created in the constructor but
 * listens only between enable and disable.
 */
package com.norvenia.photwo.camera;

import android.content.Context;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

/**
 * This class manages the orientation.
 * Call enable() and disable() to start and stop listening,
 * and pass an implementation of the OrientationCallback
 * interface to get notified about changes.
 * <p>
 * Use the  static method animateRotation to animate rotation of views
 */


public class OrientationManager {

    private OrientationEventListener orientationSensor = null;
    final OrientationCallback callback;
    /**
     * Rotation code shared with OrientationSensor; it stays unknown until the first usable
     * reading.
     */
    int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    public OrientationManager(Context context, OrientationCallback callback) {
        this.callback = callback;
        initSensor(context);
    }

    private void initSensor(Context context) {
        this.orientationSensor = new OrientationSensor(this, context, SensorManager.SENSOR_DELAY_NORMAL);
        if (!orientationSensor.canDetectOrientation()) {
            Log.w("OrientationManager", "canDetectOrientation() is equal to false");
        }
    }

    public static void animateRotation(View v, int fromDegrees, int toDegrees) {
        if (v == null) {
            return;
        }
        // Invisible views only lose their current animation.
        if (v.getVisibility() != View.VISIBLE) {
            v.clearAnimation();
            return;
        }

        // Rotate the short way when crossing 0/360 degrees.
        int from = fromDegrees;
        int to = toDegrees;
        if (from == 0 && to == 270) {
            to = -90;
        }
        if (from == 270 && to == 0) {
            to = 360;
        }
        // Angles are negated so the view turns against the device. 0 to 270 becomes 0 to -90,
        // animating from 0 to 90 degrees instead of to -270. 270 to 0 becomes 360, animating from
        // -270 to -360.
        RotateAnimation rotateAnimation = new RotateAnimation(-from, -to,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(400);
        // Fill-after keeps the final angle once the 400 ms animation ends.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        v.startAnimation(rotateAnimation);
    }

    /**
     * Codes 2, 3 and 4 map to 180, 270 and 90 degrees. Code 1, unknown and any other value map to
     * 0.
     */
    static int orientationToDegrees(int orientation) {
        switch (orientation) {
            case 2:
                return 180;
            case 3:
                return 270;
            case 4:
                return 90;
            default:
                return 0;
        }
    }

    public void enable() {
        if (orientationSensor != null) {
            // Devices that cannot detect orientation are never started or stopped.
            if (orientationSensor.canDetectOrientation()) {
                orientationSensor.enable();
            }
        }
    }

    public void disable() {
        if (orientationSensor != null) {
            if (orientationSensor.canDetectOrientation()) {
                orientationSensor.disable();
            }
        }
    }

    public void resetOrientation() {
        // The next reading is then accepted whatever its angle, and reported as a change from 0.
        orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    }
}
