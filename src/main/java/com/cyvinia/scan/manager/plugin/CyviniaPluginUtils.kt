package com.cyvinia.scan.manager.plugin

import com.cyvinia.scan.manager.CyviniaManager

/**
 * Returns whether the manager has the given plugin installed.
 */
fun CyviniaManager.hasPlugin(key: CyviniaPlugin.Key): Boolean {
    return config.plugins.containsKey(key)
}

/**
 * Returns the plugin associated with a given key in this manager,
 * or -- if not installed -- returns null.
 *
 * Instead of this function, you may want to consider using [plugin].
 */
inline fun <reified T : Any> CyviniaManager.pluginOrNull(key: CyviniaPlugin.Key): T? {
    // A safe cast: a plugin stored under the key with a different type yields null instead of
    // throwing.
    return config.plugins[key] as? T
}

inline fun <B, reified F : Any> CyviniaManager.pluginOrNull(
    plugin: CyviniaPlugin<out B, F>
): F? {
    // With F reified, the cast is checked: a missing key gives null, but a stored instance of
    // another type throws ClassCastException.
    @Suppress("unchecked_cast")
    return config.plugins[plugin.key] as F?
}

/**
 * Returns the plugin associated with a given key in this manager,
 * or throws [IllegalStateException] when the plugin is not installed in this manager.
 */
inline fun <B, reified F : Any> CyviniaManager.plugin(
    plugin: CyviniaPlugin<out B, F>
): F {
    // A missing key reaches error(), which throws IllegalStateException.
    @Suppress("unchecked_cast")
    return config.plugins[plugin.key] as F? ?: error(
        "Plugin $plugin is not installed. Consider using `install(${plugin.key})` " +
                "in manager config first."
    )
}

/**
 * Removes a plugin with a given key from a manager.
 */
fun CyviniaManager.removePlugin(key: CyviniaPlugin.Key) {
    config.plugins.remove(key)
}
