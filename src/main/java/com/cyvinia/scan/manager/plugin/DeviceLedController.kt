/*
 * LED capability for a device plugin. enableLed is the single entry point for switching modes. It
 * publishes the mode to a shared flow, switches every other light off through the per-light
 * methods the plugin implements, then turns on the chosen light and records it in lastLedMode.
 * Close turns all four lights off and leaves lastLedMode unchanged, so the previous light mode
 * stays available for restoring.
 */
package com.cyvinia.scan.manager.plugin

import com.cyvinia.scan.manager.utils.DeviceParamsHelper
import com.cyvinia.scan.manager.utils.LocalStr

/**
 * 补光灯控制器能力，定义一些需要的能力和配置
 */
interface DeviceLedController : DeviceController {

    /**
     * 支持的最后操作的灯模式（不包含关闭）
     */
    var lastLedMode: LedMode

    /**
     * 控制器是否允许绘制UI
     */
    var controllerUIEnable: Boolean

    /**
     * 开启灯模式
     */
    fun enableLed(mode: LedMode) {
        // The flow is set first, so its observers see the requested mode before any light call
        // runs.
        DeviceParamsHelper.ledModeFlow.value = mode
        when (mode) {
            // Each branch switches the other lights off before turning the chosen one on, so this
            // method never asks for two lights at once.
            LedMode.IR -> {
                enableNatureLed(false)
                enableUVLed(false)
                enableExIRLed(false)
                enableIRLed()
                lastLedMode = LedMode.IR
            }

            LedMode.ExIR -> {
                enableNatureLed(false)
                enableUVLed(false)
                enableIRLed(false)
                enableExIRLed()
                lastLedMode = LedMode.ExIR
            }

            LedMode.Nature -> {
                enableIRLed(false)
                enableExIRLed(false)
                enableUVLed(false)
                enableNatureLed()
                lastLedMode = LedMode.Nature
            }

            LedMode.UV -> {
                enableIRLed(false)
                enableExIRLed(false)
                enableNatureLed(false)
                enableUVLed()
                lastLedMode = LedMode.UV
            }

            // lastLedMode is not updated here, which keeps the rule that it never holds Close.
            LedMode.Close -> {
                enableIRLed(false)
                enableNatureLed(false)
                enableUVLed(false)
                enableExIRLed(false)
            }
        }
    }

    /**
     * 开启红外线灯
     */
    fun enableIRLed(enable: Boolean = true)

    /**
     * 开启外接红外线灯
     */
    fun enableExIRLed(enable: Boolean = true)

    /**
     * 开启自然光
     */
    fun enableNatureLed(enable: Boolean = true)

    /**
     * 开启紫外光
     */
    fun enableUVLed(enable: Boolean = true)

    /**
     * 开启补光灯调整
     */
    fun enableLedControl(enable: Boolean = true)

    /**
     * Each mode carries a display name taken from LocalStr, and as data objects they compare by
     * identity and print readably.
     */
    sealed class LedMode(val name: String) {
        data object Nature : LedMode(LocalStr.p_led_mode_nature)
        data object IR : LedMode(LocalStr.p_led_mode_ir)
        data object ExIR : LedMode(LocalStr.p_led_mode_exir)
        data object UV : LedMode(LocalStr.p_led_mode_uv)
        data object Close : LedMode(LocalStr.p_led_mode_close)
    }


    /**
     * Plugin configuration, where controlEnable starts as true.
     */
    class LedConfig {
        //默认开启
        var controlEnable = true
    }
}
