/*
 * Capability for pre-decode processing, with scaleMode holding the chosen scaling.
 */
package com.cyvinia.scan.manager.plugin

/**
 * 解码前的预处理控制器<p>
 * 譬如缩放
 *
 */
interface DeviceDecodeController : DeviceController {
    var scaleMode: ScaleMode
}
