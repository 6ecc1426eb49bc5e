/*
 * Maps a device model name to a fixed zoom value; its single entry pairs NOH-AN01 with 2.2.
 */
package com.cyvinia.scan.manager.model

enum class DeviceZoom(val deviceName: String, val zoom: Float) {

    MATE_40_PRO("NOH-AN01", 2.2f);
}
