package com.cyvinia.scan.manager.plugin

/**
 * A controller of a UVC device, combining its device info and camera control.
 */
interface UVCDeviceController : DeviceController, UVCDeviceInfo, UVCCameraController
