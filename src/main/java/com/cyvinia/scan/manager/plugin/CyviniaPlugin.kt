package com.cyvinia.scan.manager.plugin

import com.cyvinia.scan.manager.CyviniaManager

/**
 * A base interface of plugins.
 *
 * @param TConfig The config this plugin uses.
 * @property key A key used to address the plugin.
 */
interface CyviniaPlugin<TConfig, TPlugin> {
    /**
     * A key used to address the plugin.
     */
    val key: Key

    /**
     * The installation of the plugin into a manager.
     *
     * @param plugin The prepared plugin instance.
     * @param scope The manager the plugin is installed into.
     */
    fun install(plugin: TPlugin, scope: CyviniaManager)

    /**
     * Prepare the plugin to be used with a manager.
     */
    fun prepare(block: TConfig.() -> Unit = {}): TPlugin

    /**
     * The value class keeps keys distinct from plain strings at compile time, and two keys are
     * equal when their wrapped strings are equal.
     */
    @JvmInline
    value class Key(val value: String)
}
