/*
 * Reports ambient light as dark or bright through the callback, using two thresholds so that
 * readings between them trigger nothing, plus a time-based debounce. startListening registers this
 * listener with the device's default light sensor at normal delay, and stopListening unregisters
 * it. If there is no sensor manager or light sensor, both calls do nothing and no events arrive.
 * Each event passes the enabled flag, then the debounce, then the threshold check in
 * onSensorChanged.
 */
package com.cyvinia.scan.internal

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class LightSensorListener(
    context: Context,
    var enabled: Boolean = true,
    var lowThreshold: Float = DEFAULT_LOW_THRESHOLD,
    var highThreshold: Float = DEFAULT_HIGH_THRESHOLD,
    private var callback: ((isDark: Boolean, value: Float) -> Unit)?,
) : SensorEventListener {

    companion object {
        /**
         * 默认低亮度阈值，低于此值认为环境较暗。
         */
        const val DEFAULT_LOW_THRESHOLD = 45f
        
        /**
         * 默认高亮度阈值，高于此值认为环境较亮。
         */
        const val DEFAULT_HIGH_THRESHOLD = 60f
        
        /**
         * 去抖间隔时间（毫秒），避免频繁触发回调。
         */
        const val DEBOUNCE_INTERVAL_MS = 500
    }

    private val sensorManager: SensorManager? =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val lightSensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_LIGHT)
    private var lastEventTime = 0L

    fun startListening() {
        sensorManager?.let { sm ->
            lightSensor?.let {
                sm.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
    }

    fun stopListening() {
        sensorManager?.let { sm ->
            lightSensor?.let { sm.unregisterListener(this) }
        }
    }

    override fun onSensorChanged(sensorEvent: SensorEvent) {
        if (!enabled)
            return

        val currentTime = System.currentTimeMillis()
        // The first event always passes because lastEventTime starts at 0. For example, after an
        // event at 1000 ms, one at 1300 ms is dropped (300 < 500) and one at 1500 ms is handled.
        if (currentTime - lastEventTime < DEBOUNCE_INTERVAL_MS) return
        lastEventTime = currentTime

        val lux = sensorEvent.values[0]
        // With the defaults 45 and 60, a reading of 50 matches neither branch, so the last
        // reported state stands until the light crosses the other threshold.
        when {
            lux <= lowThreshold -> {
                callback?.invoke(true, lux)
            }
            lux >= highThreshold -> {
                callback?.invoke(false, lux)
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
}
