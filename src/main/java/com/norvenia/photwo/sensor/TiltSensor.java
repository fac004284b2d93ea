/*
 * Provides tilt updates from the device sensors. create picks a source using the static useLibrary
 * flag: either an external motion tracker, or SensorManager with the display rotation read in.
 * start registers the listeners and stop removes them, so calls go create, start, stop. On the
 * SensorManager path, the rotation field is shared state: set from the display in create, flipped
 * by AccelerometerListener, and read by GyroscopeListener when mapping offsets.
 */
package com.norvenia.photwo.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

public class TiltSensor {
    private com.motion.tracking.MotionTracker externalTracker;
    private com.motion.tracking.MotionTrackerListener externalListener;
    private SensorManager sensorManager;
    private SensorEventListener accelListener;
    private SensorEventListener gyroListener;
    /**
     * Holds a Surface.ROTATION_* value and is package-visible so the listeners can read and write
     * it.
     */
    int rotation;

    /**
     * While this is false, create, start and stop take the SensorManager path.
     */
    private static boolean useLibrary = false;

    private TiltSensor() {

    }

    /**
     * Java's % keeps the dividend's sign, and values from 180 in magnitude are wrapped to the
     * other side. For example, 270 becomes -90 and -190 becomes 170, while 180 maps to -180 and
     * -180 maps to 180.
     */
    static float normalizeAngle(float degree) {
        float x = degree % 360;
        if(Math.abs(x) < 180) {
            return x;
        }
        return x - Math.signum(x)*360;
    }

    public static TiltSensor create(Activity context) {
        TiltSensor sensor = new TiltSensor();
        if(useLibrary) {
            sensor.externalTracker = com.motion.tracking.MotionTracker.create(context);
        } else {
            sensor.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // rotation is set only on this path, so with the external tracker it stays 0.
            sensor.updateRotation(context);
        }
        return sensor;
    }

    private void updateRotation(Activity context) {
        // Any missing piece leaves rotation at its previous value, 0 on a new sensor.
        if(context == null) {
            return;
        }
        WindowManager wm = context.getWindowManager();
        if(wm == null) {
            return;
        }
        Display display = wm.getDefaultDisplay();
        if(display == null) {
            return;
        }
        rotation = display.getRotation();
    }

    /**
     * Each call creates new listener objects and overwrites the stored ones. Only the latest pair
     * can be unregistered by stop, so stop has to come before starting again.
     */
    public void start(TiltListener listener) {
        if(listener == null) {
            return;
        }
        if(useLibrary) {
            externalListener = new ExternalTiltAdapter(this, listener);
            if(externalTracker != null) {
                externalTracker.addListener(externalListener);
            }
        } else {
            accelListener = new AccelerometerListener(this);
            gyroListener = new GyroscopeListener(this, listener);
            if(sensorManager != null) {
                // The accelerometer only needs coarse orientation and uses the normal rate. The
                // gyroscope, which drives the offsets, uses the faster game rate.
                sensorManager.registerListener(accelListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(gyroListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void stop(TiltListener listener) {
        // The listener argument is not used; the listeners stored by start are the ones removed.
        if(useLibrary) {
            if(externalTracker != null) {
                externalTracker.removeListener(externalListener);
            }
        } else {
            if(sensorManager != null) {
                sensorManager.unregisterListener(gyroListener);
                sensorManager.unregisterListener(accelListener);
            }
        }
    }
}
