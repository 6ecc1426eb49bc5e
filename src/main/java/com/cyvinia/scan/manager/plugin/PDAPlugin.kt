/*
 * Base for PDA plugins, all sharing the final key "PDA" as singleton plugins.
 */
package com.cyvinia.scan.manager.plugin

abstract class PDAPlugin<TConfig, TPlugin : PDADeviceController> :
    CyviniaPlugin<TConfig, TPlugin>, SingletonPlugin {
    abstract val deviceType: Int
    final override val key: CyviniaPlugin.Key
        get() = KEY

    companion object {
        val KEY = CyviniaPlugin.Key("PDA")
    }
}
