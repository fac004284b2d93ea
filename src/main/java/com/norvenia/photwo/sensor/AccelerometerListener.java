/*
 * Estimates which way up the device is held from accelerometer readings and stores the result in
 * owner.rotation, which GyroscopeListener reads to map tilt onto screen axes. Updates happen only
 * while the device is tilted well away from lying flat. Each update only flips the stored value to
 * its opposite orientation, from 0 to 180, 180 to 0, 90 to 270 or 270 to 90, so a change between 0
 * and 90 never comes from here.
 */
package com.norvenia.photwo.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;

class AccelerometerListener implements SensorEventListener {
    final TiltSensor owner;

    AccelerometerListener(TiltSensor owner) {
        this.owner = owner;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = -event.values[0];
            float y = -event.values[1];
            float z = -event.values[2];
            // The factor of 4 means updates need the in-plane component to be at least half the
            // vertical one. That is the case when the device is tilted more than about 26.6
            // degrees from flat.
            float planeMagnitudeSq = 4 * (x * x + y * y);
            float vertMagnitudeSq = z * z;

            if(planeMagnitudeSq >= vertMagnitudeSq) {
                // The constant converts radians to degrees. Held upright, values[1] is about +9.8,
                // so atan2(9.8, 0) is 90 degrees and angle is 0.
                int angle = (90 - Math.round((float) Math.atan2(-y, x) * 57.2957795f));

                while (angle >= 360) {
                    angle -= 360;
                }

                while (angle < 0) {
                    angle += 360;
                }

                // Angles of exactly 45 or 315 pass this test but match no inner band, so nothing
                // changes there. Outside the band, only 180 is turned back to 0.
                if (angle <= 315 && angle >= 45) {
                    if (angle < 315 && angle >= 225) {
                        if(owner.rotation == Surface.ROTATION_270) {
                            owner.rotation = Surface.ROTATION_90;
                        }
                    } else if (angle < 225 && angle >= 135) {
                        if(owner.rotation == Surface.ROTATION_0) {
                            owner.rotation = Surface.ROTATION_180;
                        }
                    } else if (angle < 135 && angle > 45) {
                        if(owner.rotation == Surface.ROTATION_90) {
                            owner.rotation = Surface.ROTATION_270;
                        }
                    }
                } else if(owner.rotation == Surface.ROTATION_180) {
                    owner.rotation = Surface.ROTATION_0;
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
