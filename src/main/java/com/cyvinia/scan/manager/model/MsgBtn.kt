/*
 * A labelled button with an optional click handler, held by Msg.btn.
 */
package com.cyvinia.scan.manager.model

data class MsgBtn(
    val msg: String,
    var onClick: (() -> Unit)? = null
)
