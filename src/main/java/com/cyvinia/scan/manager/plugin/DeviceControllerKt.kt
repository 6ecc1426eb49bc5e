/*
 * These helpers find an installed plugin by capability type. Each one scans config.plugins values
 * in the map's iteration order and matches with a reified type check. deviceControllerOrNull
 * returns the first match, deviceController throws IllegalStateException when there is none, and
 * hasDeviceController only tests whether a match exists.
 */
@file:JvmName("DeviceControllerKt")

package com.cyvinia.scan.manager.plugin

import com.cyvinia.scan.manager.CyviniaManager

/**
 * 不崩溃获取受限的[F]
 */
inline fun <reified F : DeviceController> CyviniaManager.deviceControllerOrNull(): F? {
    // 当此Manager中没有安装此controller时，返回null
    return config.plugins.values.firstNotNullOfOrNull {
        // If several plugins implement F, the first one in iteration order wins.
        it as? F
    }
}

/**
 * 按需获取受限的[F]
 *
 * @throws IllegalStateException if [F] is not implemented in any installed plugin
 */
inline fun <reified F : DeviceController> CyviniaManager.deviceController(): F =
    checkNotNull(deviceControllerOrNull<F>()) {
        "The controller[${F::class.java.name}] is not impl in any installed device plugin. " +
                "Please check that correct plugin are installed."
    }

/**
 * 此设备中是否有个此受限控制器能力
 */
inline fun <reified F : DeviceController> CyviniaManager.hasDeviceController(): Boolean {
    return config.plugins.values.any { it is F }
}
