/*
 * Base for QR code plugins, all sharing the final key "QRCode".
 */
package com.cyvinia.scan.manager.plugin

abstract class QRCodePlugin<TConfig, TPlugin> :
    CyviniaPlugin<TConfig, TPlugin>, SingletonPlugin {
    final override val key: CyviniaPlugin.Key
        get() = KEY

    companion object {
        val KEY = CyviniaPlugin.Key("QRCode")
    }
}
