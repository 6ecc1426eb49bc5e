package com.cyvinia.scan.manager.plugin

/**
 * Basic information about an UVC device.
 */
interface UVCDeviceInfo {
    /**
     * The vendor ID of the device.
     */
    val vendorId: Int

    /**
     * The product ID of the device.
     */
    val productId: Int

    /**
     * A human readable device name.
     */
    val name: String

    /**
     * The device name of the underlying device.
     */
    val deviceName: String
}
