/*
 * Scanner capability that sets which code types to read and whether scanning runs automatically or
 * by analysing images, with ScannerConfig flags for feedback and result handling.
 */
package com.cyvinia.scan.manager.plugin

interface DeviceScannerController : DeviceController {
    enum class CodeType {
        Cyvinia,
        Barcode
    }


    var codeTypes: Array<CodeType>

    var autoScannerMode: Boolean

    var scannerIsAnalyze: Boolean

    class ScannerConfig {
        /***
         * 允许多种类型的扫码结果
         */
        var allowMultiTypeResult: Boolean = false

        /**
         * Both feedback toggles default to on.
         */
        var vibrateEnable: Boolean = true
        var beepEnable: Boolean = true

        /***
         * 不是实时从设备的SDK获取扫描结果，而是解码资源图片并返回结果
         */
        var enableJustIsAnalyze = false
    }

    fun enableScanner(enable: Boolean = true)
}
