/*
 * Holds an activity in portrait and, on devices that DeviceUtils reports as Device.WDP01 or
 * Device.WDP02, switches it between portrait and reverse portrait as the device turns.
 * Constructing the helper registers it as a lifecycle observer. onResume starts the sensor
 * listener and onPause stops it, so readings arrive only while the activity is resumed. Each
 * reading publishes the activity's requested orientation to a StateFlow in the companion object,
 * which every instance shares and which starts at portrait.
 */
package com.cyvinia.scan.manager.utils

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
import android.hardware.SensorManager.SENSOR_DELAY_UI
import android.view.OrientationEventListener
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class OrientationHelper(activity: ComponentActivity) : DefaultLifecycleObserver {

    companion object {
        /**
         * Shared by all instances and never reset, so it keeps the last value any helper wrote.
         */
        private val _currentOrientation = MutableStateFlow(SCREEN_ORIENTATION_PORTRAIT)
        val currentOrientation = _currentOrientation.asStateFlow()
    }


    /**
     * Lazy, so the listener is only built on first use in onResume or onPause.
     */
    private val orientationListener by lazy {
        object : OrientationEventListener(activity, SENSOR_DELAY_UI) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                // Examples: 180 gives reverse portrait, while 30 or 330 fall to else and give
                // portrait. 90 and 270 hit empty branches, so the activity keeps whatever
                // orientation it had.
                when (orientation) {
                    in 45 until 135 -> {
                        //  SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    }

                    in 135 until 225 -> {
                        //  SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        activity.requestedOrientation = SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    }

                    in 225 until 315 -> {
                        //  SCREEN_ORIENTATION_LANDSCAPE
                    }

                    else -> {
                        //  SCREEN_ORIENTATION_PORTRAIT
                        activity.requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
                    }
                }
                // In the empty landscape branches this re-emits the same value, and StateFlow
                // drops equal values, so collectors see no change.
                _currentOrientation.value = activity.requestedOrientation
            }
        }
    }

    init {
        activity.lifecycle.addObserver(this)

        //default Orientation
        activity.requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
    }

    private fun needAutoRotate(): Boolean = when (DeviceUtils.getDeviceType()) {
        Device.WDP01, Device.WDP02 -> true
        else -> false
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Without an orientation sensor the listener stays off and the activity remains in
        // portrait.
        if (needAutoRotate() && orientationListener.canDetectOrientation()) {
            orientationListener.enable()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Called even if enable never ran, and creates the lazy listener if it did not exist yet.
        orientationListener.disable()
    }
}
