/*
 * Plugin whose one action flips CyviniaManager's UVC flag, which Decode collects for its scale
 * mode. currentUVCCameraController returns the first installed plugin that implements
 * UVCCameraController, in the iteration order of the plugins map.
 */
package com.cyvinia.scan.plugin

import com.cyvinia.scan.manager.CyviniaConfig
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.CyviniaPlugin
import com.cyvinia.scan.manager.plugin.UVCCameraController

/**
 * UVC scan plugin: switches scanning between the phone camera and a connected UVC camera, whose
 * controller another installed plugin provides.
 */
class ScanUVC private constructor(val config: Config) {
    /**
     * An empty config; the plugin takes no options.
     */
    class Config : CyviniaConfig

    /** Turns UVC mode on or off; turning it on needs a connected UVC device. */
    fun toggleUVC() {
        val enable = !CyviniaManager.isUvcEnable.value
        // Switching on is silently refused when no device is connected; switching off always goes
        // through.
        if (enable && !CyviniaManager.uvcDeviceConnected.value) return
        CyviniaManager._isUvcEnable.value = enable
    }

    companion object Plugin : CyviniaPlugin<Config, ScanUVC> {
        override val key = CyviniaPlugin.Key("ScanUVC")

        override fun prepare(block: Config.() -> Unit): ScanUVC = ScanUVC(Config().apply(block))

        /** nothing to set up on install. */
        override fun install(plugin: ScanUVC, scope: CyviniaManager) {
        }
    }
}

/**
 * The UVC camera controller of the installed device plugins, or null when none provides one.
 */
fun CyviniaManager.currentUVCCameraController(): UVCCameraController? =
    config.plugins.values.filterIsInstance<UVCCameraController>().firstOrNull()
