/*
 * Extension helpers look up the Decode plugin in CyviniaManager.config.plugins and pass settings
 * to it: inversion mode, remote auth reload, an auth time callback and the scale sequence. When no
 * plugin is registered under the key, the call does nothing. Nullable Boolean and InvMode convert
 * both ways, so a cached Boolean becomes an InvMode. LED mode goes through the PDA plugin.
 */
package com.cyvinia.scan.decode.plugin

import com.cyvinia.core.decode.model.InvMode
import com.cyvinia.scan.decode.internal.AuthCache
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.plugin.DeviceLedController
import com.cyvinia.scan.manager.plugin.PDAPlugin
import com.cyvinia.scan.manager.utils.ConfigSaveHelper
import com.cyvinia.scan.manager.utils.DeviceParamsHelper

import kotlinx.coroutines.launch

// 将 Boolean? 转换为 InvMode
fun Boolean?.toInvMode(): InvMode = when (this) {
    // null falls to AUTO, and toBoolean maps AUTO back to null, so all three states round-trip.
    true -> InvMode.DARK
    false -> InvMode.LIGHT
    else -> InvMode.AUTO
}

// 将 InvMode 转换为 Boolean?
fun InvMode.toBoolean(): Boolean? = when (this) {
    InvMode.DARK -> true
    InvMode.LIGHT -> false
    else -> null
}

// 获取配置的反色模式
val ConfigSaveHelper.cacheInvMode: InvMode
    get() = internalCacheInv.toInvMode()

// 手动触发远程授权重载
fun CyviniaManager.reloadRemoteAuth(onResult: ((Boolean?, Throwable?) -> Unit)? = null) {
    (CyviniaManager.config.plugins[Decode.Plugin.key] as Decode?)?.reloadRemoteAuth(onResult)
}

// 设置反色模式
fun ConfigSaveHelper.setInvMode(invMode: InvMode) {
    (CyviniaManager.config.plugins[Decode.Plugin.key] as Decode?)?.config?.invMode = invMode
}

/**
 * The mode is saved first, then applied on the device only if the PDA plugin also implements
 * DeviceLedController.
 */
fun ConfigSaveHelper.setLedMode(ledMode: DeviceLedController.LedMode) {
    setLedModeInternal(ledMode)
    (CyviniaManager.config.plugins[PDAPlugin.KEY] as? DeviceLedController)?.enableLed(ledMode)
}


/**
 * 设置远程授权时间更新回调
 * @param onTimeUpdate 远程授权时间更新时的回调（仅传递大于 0 的值）
 */
fun CyviniaManager.setRemoteAuthTimeCallBack(onTimeUpdate: (Long) -> Unit) {
    (CyviniaManager.config.plugins[Decode.Plugin.key] as Decode?)?.let { decode ->
        decode.config.coroutineScope.launch {
            // Runs in the decode config's coroutine scope, and each call launches one more
            // collector.
            AuthCache.getLastAuthTimeFlow().collect(RemoteAuthTimeCollector(onTimeUpdate))
        }
    }
}

// 设置解码缩放序列
fun CyviniaManager.setScaleSequence(scaleSequence: FloatArray) {
    // An empty array is ignored, so the remote flag and both stored sequences keep their values.
    if (scaleSequence.isEmpty()) return
    // Turns off the remote scale sequence flag before the user's array is stored.
    DeviceParamsHelper.enableRemoteScaleSequence = false
    (CyviniaManager.config.plugins[Decode.Plugin.key] as Decode?)?.config?.userScaleSequence = scaleSequence
    // On special devices only userScaleSequence changes and the active scaleSequence keeps its
    // value.
    if (isSpecialDevice()) return
    (CyviniaManager.config.plugins[Decode.Plugin.key] as Decode?)?.config?.scaleSequence = scaleSequence
}
