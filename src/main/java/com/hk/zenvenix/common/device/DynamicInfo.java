/*
 * Listens to device sensors and keeps the latest reading of each as a formatted string; battery
 * level and status are read on request from the sticky ACTION_BATTERY_CHANGED broadcast. Sensor
 * callbacks write volatile fields that the getters can read from any thread. onResume and onPause
 * are synchronized and guarded by the registered flag, so repeated calls do nothing. Orientation
 * comes from the rotation-vector sensor where one can be registered, otherwise from the last
 * accelerometer and magnetometer readings combined. The constructor already calls onResume, and
 * onPause and onResume stop and restart sampling.
 */
package com.hk.zenvenix.common.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;

import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.common.utils.Utils;

import java.util.Locale;

/**
 * Samples the light, gravity, orientation and gyroscope sensors while the app is in front, and
 * reads the battery from the sticky battery broadcast. Sensor getters give the last reading, ""
 * before the first one (or when the device lacks the sensor). Sampling starts on construction.
 */
public class DynamicInfo implements SensorEventListener {

    private final Context context;
    private final SensorManager sensorManager;
    /**
     * This flag is set before any sensor is registered, so it is true after onResume even if no
     * sensor could be registered; onPause then unregisters whatever did register.
     */
    private boolean registered;

    private volatile String light = "";
    private volatile String gravity = "";
    private volatile String orientation = "";
    private volatile String gyroscope = "";
    // Last accelerometer / magnetic readings, for orientation where there is no rotation vector.
    private float[] accel;
    private float[] magnetic;

    public DynamicInfo() {
        // If the sensor service cannot be obtained, sensorManager stays null and onResume and
        // onPause do nothing, while the battery readers still use context.
        context = Utils.getApp();
        SensorManager sm = null;
        try {
            sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        } catch (Exception e) {
            HKLogger.w("sensor service fail: " + e);
        }
        sensorManager = sm;
        onResume();
    }

    /** Registers the sensor listeners (again); no-op while registered. */
    public synchronized void onResume() {
        if (sensorManager == null || registered) {
            return;
        }
        registered = true;
        register(Sensor.TYPE_LIGHT);
        register(Sensor.TYPE_GRAVITY);
        register(Sensor.TYPE_GYROSCOPE);
        // Accelerometer and magnetic field are registered only when there is no rotation-vector
        // sensor or its registration fails, so orientation has a single source.
        if (!register(Sensor.TYPE_ROTATION_VECTOR)) {
            register(Sensor.TYPE_ACCELEROMETER);
            register(Sensor.TYPE_MAGNETIC_FIELD);
        }
    }

    /** Stops sampling; the last readings stay. */
    public synchronized void onPause() {
        if (sensorManager == null || !registered) {
            return;
        }
        registered = false;
        // One call removes this listener from every sensor it was registered with.
        sensorManager.unregisterListener(this);
    }

    private boolean register(int type) {
        try {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            // A missing sensor returns false without calling registerListener.
            return sensor != null && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            HKLogger.w("register sensor " + type + " fail: " + e);
            return false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_LIGHT:
                // The light reading is in lux with two decimals, e.g. 123.456 becomes "123.46".
                light = format(v[0]);
                break;
            case Sensor.TYPE_GRAVITY:
                gravity = xyz(v);
                break;
            case Sensor.TYPE_GYROSCOPE:
                gyroscope = xyz(v);
                break;
            case Sensor.TYPE_ROTATION_VECTOR: {
                // The rotation matrix is 3x3, held as nine floats in row-major order.
                float[] r = new float[9];
                SensorManager.getRotationMatrixFromVector(r, v);
                orientation = angles(r);
                break;
            }
            case Sensor.TYPE_ACCELEROMETER:
            case Sensor.TYPE_MAGNETIC_FIELD: {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // Copies are kept because the event's values array belongs to the platform and
                    // can be overwritten by later events.
                    accel = v.clone();
                } else {
                    magnetic = v.clone();
                }
                float[] r = new float[9];
                // Orientation is updated only once both readings exist and getRotationMatrix
                // succeeds; it returns false when the gravity reading is too small to use, such as
                // in free fall.
                if (accel != null && magnetic != null && SensorManager.getRotationMatrix(r, null, accel, magnetic)) {
                    orientation = angles(r);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Azimuth, pitch and roll in degrees. */
    private static String angles(float[] rotation) {
        // getOrientation fills azimuth, pitch and roll in radians; each is converted to degrees,
        // so pi/2 becomes "90.00".
        float[] o = SensorManager.getOrientation(rotation, new float[3]);
        return xyz(new float[]{(float) Math.toDegrees(o[0]), (float) Math.toDegrees(o[1]),
                (float) Math.toDegrees(o[2])});
    }

    private static String xyz(float[] v) {
        // An array with fewer than three values gives "" instead of throwing an index error.
        return v.length < 3 ? "" : format(v[0]) + "," + format(v[1]) + "," + format(v[2]);
    }

    private static String format(float f) {
        // Locale.US keeps the dot as the decimal separator on any device locale, e.g. "9.81" and
        // not "9,81".
        return String.format(Locale.US, "%.2f", f);
    }

    public String getLightSensorData() {
        return light;
    }

    public String getGravitySensorData() {
        return gravity;
    }

    public String getOrientationData() {
        return orientation;
    }

    public String getGyroscopeData() {
        return gyroscope;
    }

    /** Battery level in percent, 0 when unknown. */
    public int getBatteryLevel() {
        Intent battery = batteryIntent();
        if (battery == null) {
            return 0;
        }
        // The value -1 marks a missing extra.
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 45 with scale 50 gives 45 * 100 / 50 = 90; integer division truncates,
        // and a missing extra or zero scale gives 0.
        return level < 0 || scale <= 0 ? 0 : level * 100 / scale;
    }

    /** BatteryManager.BATTERY_STATUS_* (2 charging, 3 discharging, 4 not charging, 5 full), 0 when unknown. */
    public int getChargingStatus() {
        Intent battery = batteryIntent();
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
    }

    private Intent batteryIntent() {
        try {
            // Registering a null receiver attaches nothing and only returns the current sticky
            // battery intent, or null if there is none.
            return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            HKLogger.w("battery read fail: " + e);
            return null;
        }
    }
}
