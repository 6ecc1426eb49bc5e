/*
 * Registers the model itself as the accelerometer listener, so start() and stop() must be called
 * in pairs. Readings arrive through onSensorChanged, which turns each one into a page event.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;

/** The device's motion ("emp-sensor"): start() listens to the accelerometer, each reading raising
 *  MODELIDonChange(x, y, z); with "type" shake it raises MODELIDonShake instead, when the device
 *  is shaken (more than 15 m/s² beyond gravity). stop() ends it. */
public class NativeSensor extends BaseWidgetModel implements SensorEventListener {
    private static final long serialVersionUID = 1L;
    /**
     * In m/s², compared with the reading's magnitude minus gravity.
     */
    private static final float SHAKE = 15f;

    public NativeSensor(BaseActivity context) {
        super(context);
        setType("emp-sensor");
    }

    private SensorManager manager() {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        SensorManager m = manager();
        // SENSOR_DELAY_UI asks for a rate suited to UI updates rather than the fastest one.
        m.registerListener(this, m.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        manager().unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent e) {
        float x = e.values[0], y = e.values[1], z = e.values[2];
        // The type property is read on every reading, so changing it takes effect without a
        // restart. At rest the magnitude is about 9.81, giving about 0 beyond gravity; onShake
        // needs a magnitude above about 24.8.
        if (!"shake".equals(getProperty("type"))) fire("onChange", x, y, z);
        else if (Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH > SHAKE) fire("onShake");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
