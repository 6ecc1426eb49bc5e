/*
 * Holds the manager's settings and a registry of plugins; the setters for configSaveMode and
 * remoteHost pass their values on to ConfigSaveHelper and CyviniaHttpClient. install only records
 * a deferred InstallBlock for each plugin key. installAll later runs the blocks, first those for
 * four fixed keys in list order and then the rest, and marks each one as installed so a second run
 * logs a warning instead of repeating the work. Each block prepares its plugin, stores the
 * resulting setting in plugins and installs it on CyviniaManager. resetPluginInstall clears both
 * maps and the auth listener, so plugins can be registered again.
 */
package com.cyvinia.scan.manager

import android.util.Log
import com.cyvinia.annotations.InternalCyviniaAPI
import com.cyvinia.scan.manager.plugin.PDAPlugin
import com.cyvinia.scan.manager.plugin.SingletonPlugin
import com.cyvinia.scan.manager.plugin.CyviniaPlugin
import com.cyvinia.scan.manager.utils.ConfigSaveHelper
import com.cyvinia.scan.manager.utils.net.CyviniaHttpClient

class CyviniaManagerConfig : CyviniaConfig {
    interface OnAuthResultListener {
        fun onResult(success: Boolean)
    }

    var configSaveMode = false
        set(value) {
            field = value
            // Runs on every assignment, even when the value does not change.
            ConfigSaveHelper.enable(value)
        }
    var isComposePreviewMode = false
    var onAuthResult: OnAuthResultListener? = null

    @InternalCyviniaAPI
    @JvmField
    val plugins = hashMapOf<CyviniaPlugin.Key, Any?>()
    private val installBlocks = hashMapOf<CyviniaPlugin.Key, InstallBlock>()

    var remoteHost = ""
        set(value) {
            // The trimmed value is what reaches the HTTP client, so " host " becomes "host".
            field = value.trim()
            CyviniaHttpClient.baseUrl = remoteHost
        }

    var codeName = ""

    @InternalCyviniaAPI
    fun setSign(key: String) {
        CyviniaHttpClient.SIGN_APP_KEY = key
    }

    /**
     * Registers a plugin; it is prepared and installed later by [installAll].
     * A plugin whose key is already registered is skipped, a singleton plugin throws.
     */
    fun <TBuilder: Any, TPlugin: Any> install(
        plugin: CyviniaPlugin<TBuilder, TPlugin>,
        configure: TBuilder.() -> Unit = { },
    ) {
        // The first registration of a key wins, and a later configure lambda for the same key is
        // dropped.
        if (installBlocks.containsKey(plugin.key)) {
            if (plugin is SingletonPlugin) {
                error("This type of plugin[${plugin.key}] can only be installed once at a time.")
            }
            return
        }
        installBlocks[plugin.key] = InstallBlock {
            // The map is checked again because plugins is exposed and may already hold this key,
            // in which case prepare and install are skipped.
            if (!plugins.containsKey(plugin.key)) {
                val setting = plugin.prepare(configure)
                plugins[plugin.key] = setting
                plugin.install(setting, CyviniaManager)
            }
            // The explicit Unit makes the lambda's result fit the () -> Any type of block.
            Unit
        }
    }

    fun <TBuilder: Any, TPlugin: Any> install(plugin: CyviniaPlugin<TBuilder, TPlugin>) =
        install(plugin, configure = { })

    @InternalCyviniaAPI
    internal fun installAll(): CyviniaManagerConfig {
        val matchList = arrayListOf(
            CyviniaPlugin.Key("ScanUVC"),
            CyviniaPlugin.Key("CyviniaCube"),
            CyviniaPlugin.Key("UnknownUVCDevice"),
            PDAPlugin.KEY
        )
        // 优先加载的插件
        matchList.forEach {
            // Keys that were never registered are skipped without a warning.
            installBlocks[it]?.also { installBlock ->
                if (!installBlock.installed) {
                    installBlock.block()
                    installBlock.installed = true
                } else {
                    Log.w("CyviniaScan", "$it Plugin has already been installed.")
                }
            }
        }
        // 其它插件
        installBlocks
            .filterKeys { it !in matchList }
            .forEach { (k, v) ->
                if (!v.installed) {
                    v.block()
                    v.installed = true
                } else {
                    Log.w("CyviniaScan", "$k Plugin installation was skipped. (Already been installed)")
                }
            }
        return this
    }

    @InternalCyviniaAPI
    internal fun resetPluginInstall() {
        installBlocks.clear()
        plugins.clear()
        onAuthResult = null
    }

    /**
     * The installed flag is mutable so installAll can mark a block after running it.
     */
    data class InstallBlock(var installed: Boolean = false, val block: () -> Any)

}
