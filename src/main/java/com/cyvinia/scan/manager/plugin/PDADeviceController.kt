package com.cyvinia.scan.manager.plugin

/**
 * PDA设备的资源控制器
 *
 */
interface PDADeviceController : DeviceController, PDADeviceInfo {

}
