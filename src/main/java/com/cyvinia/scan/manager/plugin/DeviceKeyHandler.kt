/*
 * Key capability where keys maps each Group to key codes and handleKeyEvent receives that group's
 * events.
 */
package com.cyvinia.scan.manager.plugin

import android.content.Context
import android.view.KeyEvent

/**
 * 按键处理器
 *
 * 负责具体业务逻辑
 *
 * @see KeyEvent
 * @see KeyEvent.getKeyCode
 */
interface DeviceKeyHandler : DeviceController {
    /**
     * 根据所注册的按键分组，每个组再定义好自己需要注册的按键
     */
    val keys: Map<Group, IntArray>

    /**
     * 当现在具有焦点的[Context]的按键执行时的处理
     */
    fun handleKeyEvent(context: Context, group: Group, event: KeyEvent)

    /**
     * Equality follows the name string, so Groups with equal names are the same map key.
     */
    @JvmInline
    value class Group(val name: String)
}
