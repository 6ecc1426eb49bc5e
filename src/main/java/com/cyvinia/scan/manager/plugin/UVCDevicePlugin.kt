package com.cyvinia.scan.manager.plugin

/**
 * A plugin providing uvc device.
 */
abstract class UVCDevicePlugin<TConfig, TPlugin : UVCDeviceController> : CyviniaPlugin<TConfig, TPlugin>
