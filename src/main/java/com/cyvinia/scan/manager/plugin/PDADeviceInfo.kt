/*
 * Device identity fields that PDADeviceController inherits.
 */
package com.cyvinia.scan.manager.plugin

interface PDADeviceInfo {
    val deviceId: String
    val enableIdentify: Boolean
}
