/*
 * Persists the scanner's brightness, zoom, scale mode, LED mode and inversion flag in
 * CyviniaDataStore, but only while the enable flag is on; every cache write does nothing while it
 * is off. The public setters for brightness and zoom apply the value to DeviceParamsHelper at once
 * and also cache it, while the internal setters for scale and LED mode only cache. Getters read
 * the stored value with a default. Modes are stored by name and inversion as an Int, so the
 * getters map them back and fall back to defaults on unknown input.
 */
package com.cyvinia.scan.manager.utils

import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.scan.manager.plugin.DeviceLedController
import com.cyvinia.scan.manager.plugin.ScaleMode

object ConfigSaveHelper {
    var enable = false
        private set

    /**
     * The flag is forced on first so the guarded setters inside reset() actually write the
     * defaults. enable(false) therefore wipes the cache and then disables it, while enable(true)
     * keeps what was stored.
     */
    internal fun enable(enable: Boolean) {
        this.enable = true
        if (!enable) reset()
        this.enable = enable
    }

    fun getCacheBrightnessPercent(): Int =
        CyviniaDataStore.getDataSync("cacheBrightnessPercent", DeviceParamsHelper.defaultBrightnessPercent)

    private fun setCacheBrightnessPercent(value: Int) {
        if (enable) CyviniaDataStore.putData("cacheBrightnessPercent", value)
    }

    fun getCacheSaveZoomRatio(): Float =
        CyviniaDataStore.getDataSync("cacheSaveZoomRatio", DeviceParamsHelper.internalDefaultDeviceZoom)

    private fun setCacheSaveZoomRatio(value: Float) {
        if (enable) CyviniaDataStore.putData("cacheSaveZoomRatio", value)
    }

    private val defaultScaleMode = ScaleMode.Normal
    /**
     * Returns Normal while disabled. Otherwise a stored name missing from ScaleMode.modes falls
     * back to Normal, and a Custom result is rebuilt from the separately stored scale list.
     */
    fun getCacheScaleMode(): ScaleMode {
        return if (enable) CyviniaDataStore.getDataSync("cacheScaleMode", defaultScaleMode.name)
            .let { modeName ->
                ScaleMode.modes.firstOrNull { it.name == modeName } ?: defaultScaleMode
            }.let { if (it is ScaleMode.Custom) ScaleMode.Custom(getCacheCustomScales()) else it }
        else defaultScaleMode
    }

    private fun setCacheScaleMode(value: ScaleMode) {
        if (enable) {
            CyviniaDataStore.putData("cacheScaleMode", value.name)
            if (value is ScaleMode.Custom) setCacheCustomScales(value.scaleSequence)
        }
    }


    private val defaultLedMode = DeviceLedController.LedMode.IR
    private val ledModes = arrayOf(
        DeviceLedController.LedMode.IR,
        DeviceLedController.LedMode.ExIR,
        DeviceLedController.LedMode.Nature,
        DeviceLedController.LedMode.UV,
        DeviceLedController.LedMode.Close,
    )

    /**
     * Unlike the scale mode, this read ignores the enable flag; a stored name not in ledModes
     * yields IR.
     */
    fun getCacheLedMode(): DeviceLedController.LedMode {
        return CyviniaDataStore.getDataSync("cacheLedMode", defaultLedMode.name)
            .let { modeName ->
                ledModes.firstOrNull { it.name == modeName } ?: defaultLedMode
            }
    }

    private fun setCacheLedMode(ledMode: DeviceLedController.LedMode) {
        if (enable) CyviniaDataStore.putData("cacheLedMode", ledMode.name)
    }

    /**
     * Tri-state default in the Int encoding used by cacheInv: 1 (true) on N60 and iDataAM3315, and
     * -1 (null) elsewhere.
     */
    private val defaultInv =
        when (DeviceUtils.getDeviceType()) {
            Device.N60, Device.iDataAM3315 -> 1
            else -> -1
        }

    @InternalCyviniaAPI
    var internalCacheInv: Boolean?
        get() = CyviniaDataStore.getDataSync("cacheInv", defaultInv).getBooleanValue()
        set(value) {
            if (enable) CyviniaDataStore.putData("cacheInv", value.getIntValue())
        }

    private fun Boolean?.getIntValue(): Int = when (this) {
        true -> 1
        false -> 0
        null -> -1
    }

    /**
     * Any Int other than 1 or 0, such as 5 or -1, decodes to null.
     */
    private fun Int?.getBooleanValue(): Boolean? = when (this) {
        1 -> true
        0 -> false
        else -> null
    }

    /**
     * A stored "1.0, 2.5" gives [1.0, 2.5]. An empty or malformed entry makes toFloat throw, so
     * the whole result becomes an empty array.
     */
    private fun getCacheCustomScales() =
        runCatching {
            CyviniaDataStore.getDataSync("cacheCustomScales", "")
                .split(",")
                .map { it.trim().toFloat() }
                .toFloatArray()
        }.getOrNull() ?: floatArrayOf()


    private fun setCacheCustomScales(values: FloatArray) =
        CyviniaDataStore.putData("cacheCustomScales", values.joinToString(","))

    @JvmStatic
    fun setBrightnessPercent(percent: Int) {
        DeviceParamsHelper.setBrightnessPercent(percent)
        if (enable) setCacheBrightnessPercent(percent)
    }

    fun setZoomRatio(zoomRatio: Float) {
        DeviceParamsHelper.setZoomRatio(zoomRatio)
        if (enable) setCacheSaveZoomRatio(zoomRatio)
    }

    @InternalCyviniaAPI
    fun setScaleModeInternal(scaleMode: ScaleMode) {
        setCacheScaleMode(scaleMode)
    }

    @InternalCyviniaAPI
    fun setLedModeInternal(ledMode: DeviceLedController.LedMode) {
        setCacheLedMode(ledMode)
    }

    /**
     * Restore initial configuration
     */
    fun reset() {
        /** Zoom Ratio */
        setCacheSaveZoomRatio(DeviceParamsHelper.internalDefaultDeviceZoom)

        /** Brightness Percent */
        setCacheBrightnessPercent(DeviceParamsHelper.defaultBrightnessPercent)

        /** Scale Mode */
        setCacheScaleMode(defaultScaleMode)

        /** Inv */
        internalCacheInv = defaultInv.getBooleanValue()

        /** Led Mode */
        setCacheLedMode(defaultLedMode)
    }
}
