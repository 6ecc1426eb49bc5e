/*
 * Models a displayed message: text, error and fixed flags, display time in milliseconds, an
 * optional button, and a click handler for the whole message.
 */
package com.cyvinia.scan.manager.model

import com.cyvinia.scan.manager.utils.LocalStr

data class Msg(
    /**
     * 消息内容
     */
    var msg: String,
    /**
     * 是否是错误信息，默认false
     */
    val error: Boolean = false,
    /**
     * 是否是常驻信息，默认false，一般用于【当前设备无法支持使用此功能】这种提示
     */
    val fixed: Boolean = false,
    /**
     * 消息持续显示的毫秒数，默认2000ms
     */
    val duration: Long = 2000L,
    /**
     * 消息中的可点击的按钮
     */
    var btn: MsgBtn? = null,
    /**
     * 不同于 [btn] 中的按钮点击，[onClick] 指整个 [Msg] 消息组件被点击
     */
    var onClick: (() -> Unit)? = null,
) {

    companion object {
        /**
         * Each preset is a fixed error message, built once from LocalStr text on first access and
         * then shared by every caller.
         */
        val deviceNotAdaptiveMsg by lazy {
            Msg(LocalStr.i_device_not_adaptive, true, true)
        }
        val identifyUnsupportedMsg by lazy {
            Msg(LocalStr.i_identify_unsupported, true, true)
        }
        val decodeUnsupportedMsg by lazy {
            Msg(LocalStr.d_decode_unsupported, true, true)
        }
    }

}
