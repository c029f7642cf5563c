/*
 * Reads the device accelerometer and forwards each reading to the game view, remapping the axes
 * for screen orientation. The constructor captures the sensor manager, the default accelerometer
 * and the display rotation. enable or setInterval registers this object as listener and disable
 * unregisters it. onSensorChanged adjusts x and y before queuing them with z and the event
 * timestamp.
 */
package org.evtevel.lib;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

public class Cocos2dxAccelerometer implements SensorEventListener {
    private final static String TAG = Cocos2dxAccelerometer.class.getSimpleName();

    private final Sensor accelerometer;
    private final SensorManager sensorManager;
    private final Context context;
    private final int displayRotation;

    public Cocos2dxAccelerometer(Context context) {
        this.context = context;
        sensorManager = ((SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Rotation is read once here, so later rotations of the display do not change the axis
        // remapping.
        displayRotation = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
    }

    public void enable() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void setInterval(float interval) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        } else {
            // The interval is in seconds and becomes a sampling period in microseconds, e.g. 0.02
            // gives 20000.
            sensorManager.registerListener(this, accelerometer, (int) (1000000.0f * interval));
        }
    }

    public void disable() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            final float z = event.values[2];

            int orientation = this.context.getResources().getConfiguration().orientation;
            // The call below passes y before x. Landscape on a rotated display sends (-rawY,
            // rawX), and portrait on a rotated display sends (rawY, -rawX). Otherwise the swap
            // here cancels that order, sending (rawX, rawY).
            if (orientation == Configuration.ORIENTATION_LANDSCAPE
                    && displayRotation != Surface.ROTATION_0) {
                y = -y;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT //portrait
                    && displayRotation != Surface.ROTATION_0) {
                x = -x;
            } else {
                float tmp = y;
                y = x;
                x = tmp;
            }

            Cocos2dxGLSurfaceView.queueAccelerometer(y, x, z, event.timestamp);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public static native void onSensorChanged(float x, float y, float z, long timestamp);
}
