/*
 * Integrates gyroscope rates into running angles and turns the x and y angles into tilt offsets.
 * The angles are normalized to plus or minus 180 degrees, scaled by 10, and swapped or negated
 * according to owner.rotation. The result goes into the shared TiltState before the listener is
 * called. The angles are never reset here, so offsets reflect total rotation since the first
 * event.
 */
package com.norvenia.photwo.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;

class GyroscopeListener implements SensorEventListener {
    final TiltSensor owner;
    final TiltListener listener;

    /**
     * SensorEvent timestamps are in nanoseconds, and this factor converts them to seconds.
     */
    final float nanoScale;
    private long lastTimestamp;
    final float[] angles;

    GyroscopeListener(TiltSensor owner, TiltListener listener) {
        this.owner = owner;
        this.listener = listener;

        nanoScale = 0.000000001f;
        lastTimestamp = 0;
        angles = new float[3];
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // The first event only records its timestamp, because there is no earlier time to
            // integrate from.
            if (lastTimestamp != 0) {
                final float dT = (event.timestamp - lastTimestamp) * nanoScale;

                // Rate in radians per second times elapsed seconds adds radians. For example, 0.5
                // rad/s over 20 ms adds 0.01 rad.
                angles[0] += event.values[0] * dT;
                angles[1] += event.values[1] * dT;
                angles[2] += event.values[2] * dT;
            }
            lastTimestamp = event.timestamp;

            // A gain from degrees to offset: 3 degrees becomes an offset of 30.
            float offsetGain = 10;
            float offsetXDeg = (float)Math.toDegrees(angles[0]);
            float offsetYDeg = (float)Math.toDegrees(angles[1]);
            float offsetX = offsetGain * TiltSensor.normalizeAngle(offsetXDeg);
            float offsetY = offsetGain * TiltSensor.normalizeAngle(offsetYDeg);
            // getInstance resets the shared object's fields to 100 each time, so the values
            // written below replace those defaults on every event.
            TiltState state = TiltState.getInstance();

            switch (owner.rotation) {
                case Surface.ROTATION_0: {
                    state.offsetX = -offsetY;
                    state.offsetY = offsetX;
                    break;
                }
                case Surface.ROTATION_90: {
                    state.offsetX = -offsetX;
                    state.offsetY = -offsetY;
                    break;
                }
                case Surface.ROTATION_180: {
                    state.offsetX = offsetY;
                    state.offsetY = -offsetX;
                    break;
                }
                case Surface.ROTATION_270: {
                    state.offsetX = offsetX;
                    state.offsetY = offsetY;
                    break;
                }
            }

            // The fixed depth replaces the 100 set by getInstance.
            state.depth = 500;

            listener.onTilt(state);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
