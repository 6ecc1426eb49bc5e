/*
 * Plugin that loads the licence and holds the decoder settings. install sets up CyviniaDecoder. On
 * one IO coroutine it then loads the device parameters and after them the licence; further
 * coroutines follow the remote scale sequence, the UVC mode and the UVC connection. loadAuth uses
 * a local path, or for remote first the cached content and then a network fetch. Every result
 * passes through onAuthLoaded, which publishes it to CyviniaManager, the toast updater and the
 * onAuthResult listener.
 */
package com.cyvinia.scan.decode.plugin

import com.cyvinia.core.decode.CyviniaDecoder
import com.cyvinia.core.decode.config.DecoderConfig
import com.cyvinia.core.decode.model.InvMode
import com.cyvinia.core.decode.utils.AuthFailException
import com.cyvinia.scan.decode.internal.AuthCache
import com.cyvinia.scan.manager.CyviniaConfig
import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.model.Msg
import com.cyvinia.scan.manager.plugin.CyviniaPlugin
import com.cyvinia.scan.manager.utils.ConfigSaveHelper
import com.cyvinia.scan.manager.utils.CyviniaDataStore
import com.cyvinia.scan.manager.utils.DeviceParamsHelper
import com.cyvinia.scan.manager.utils.globalContext
import com.cyvinia.scan.manager.utils.imei
import com.cyvinia.scan.manager.utils.logE
import com.cyvinia.scan.manager.utils.net.CyviniaHttpClient
import com.cyvinia.scan.manager.utils.net.RespData
import com.cyvinia.scan.manager.utils.net.sign
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Decode plugin: loads the licence (a local auth file, or the remote auth the SDK server gives for
 * the appId, cached in the data store), and keeps the decoder's inversion, flip and scale settings.
 * Decoding stays off until the licence loads; a failure is shown as a toast.
 */
class Decode private constructor(val config: Config) {

    enum class AuthType { REMOTE, LOCAL }

    /** The code name shown in the scan tip, as set with CyviniaManagerConfig.codeName. */
    val codeName: String?
        get() = CyviniaManager.config.codeName.takeIf { it.isNotBlank() }

    class Config : CyviniaConfig {
        /** 黑白码反色模式 */
        var invMode: InvMode = InvMode.AUTO
        var flip: Boolean? = false

        /** Remote auth unless [authPath] names a local auth file directory. */
        var authPath: String? = null
        /**
         * A blank or whitespace-only path counts as unset and gives REMOTE.
         */
        val authType: AuthType get() = if (authPath.isNullOrBlank()) AuthType.REMOTE else AuthType.LOCAL

        internal val toastMsg = Msg("", error = true, fixed = true)
        /**
         * SupervisorJob keeps a failing child, such as one of the watchers, from cancelling the
         * others, including the licence load.
         */
        internal val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

        /** The sequence set with CyviniaManager.setScaleSequence; null uses the device's. */
        var userScaleSequence: FloatArray? = null

        /** The decoder's scale sequence. */
        var scaleSequence: FloatArray = DecoderConfig.WecoConfig.defaultScaleSequence
            set(value) {
                // The field is stored first, then a new WecoConfigBlock goes to the decoder on
                // every assignment, even for an equal value. The initial default is never pushed,
                // because a Kotlin initializer bypasses the setter.
                field = value
                CyviniaDecoder.config(WecoConfigBlock(value))
            }

        /** Loads auth content; a remote one that loads is kept for the next start. */
        internal suspend fun loadAuthByContentInternal(content: String, remote: Boolean): Boolean =
            withContext(Dispatchers.IO) { CyviniaDecoder.loadAuthByContent(content) }.also { loaded ->
                if (loaded && remote) {
                    // Cached only after a successful load, so the next loadAuth can start from
                    // this content without a fetch. The time is stamped after the content is
                    // saved.
                    AuthCache.saveRemoteAuth(content)
                    AuthCache.updateLastAuthTime()
                }
            }
    }

    /**
     * Loads the licence and reports the result to the manager, the toast and the listener.
     */
    suspend fun loadAuth(): Boolean {
        // Set only for AuthFailException, so the failure updater can tell a licence rejection from
        // other errors, which are only logged.
        var failure: AuthFailException? = null
        val loaded = try {
            when (config.authType) {
                // authPath!! holds because LOCAL is chosen only for a non-blank authPath.
                AuthType.LOCAL -> withContext(Dispatchers.IO) { CyviniaDecoder.loadAuthByPath(config.authPath!!) }
                // With an empty or blank cache the let is skipped and fetchRemoteAuth runs
                // instead.
                AuthType.REMOTE -> AuthCache.getRemoteAuth().takeIf { it.isNotBlank() }
                    ?.let { AuthByContentLoader.load(this, it) }
                    ?: fetchRemoteAuth()
            }
        } catch (e: AuthFailException) {
            failure = e
            false
        } catch (e: Exception) {
            logE(e) { "Load auth failed." }
            false
        }
        // Runs after every caught outcome, so the manager and the listener hear once per call.
        onAuthLoaded(loaded, failure)
        return loaded
    }

    /**
     * Fetches the remote auth again and loads it; [onResult] gets (true, null) on success.
     */
    fun reloadRemoteAuth(onResult: ((Boolean?, Throwable?) -> Unit)? = null) {
        // Returns at once; the result reaches onResult later from the IO coroutine.
        config.coroutineScope.launch {
            try {
                val loaded = fetchRemoteAuth()
                onAuthLoaded(loaded, null)
                if (loaded) AuthSuccessCallback.run(onResult) else AuthFailureCallback.run(onResult)
            } catch (e: Exception) {
                // Other exceptions pass null, so no failure code reaches the updater, but onResult
                // still gets the exception.
                onAuthLoaded(false, e as? AuthFailException)
                AuthErrorCallback.run(onResult, e)
            }
        }
    }

    private suspend fun fetchRemoteAuth(): Boolean {
        // The sign is computed over these three entries before it is added, so it never covers
        // itself.
        val params = mutableMapOf(
            "appId" to CyviniaManager.appId,
            "packageName" to (globalContext?.packageName ?: ""),
            "sdkType" to "0",
        )
        params["sign"] = params.sign(CyviniaManager.appId, CyviniaHttpClient.SIGN_APP_KEY)
        val resp = CyviniaHttpClient.client.get(CyviniaHttpClient.buildUrl(REMOTE_AUTH_PATH, params))
            .body<RespData<String>>()
        // An unsuccessful answer, or null or blank data, throws with REMOTE_AUTH_EMPTY and the
        // server's message. Both callers catch it as a licence failure.
        val content = resp.data?.takeIf { resp.success && it.isNotBlank() }
            ?: throw AuthFailException(REMOTE_AUTH_EMPTY, "remote auth empty: ${resp.message}")
        return config.loadAuthByContentInternal(content, true)
    }

    private suspend fun onAuthLoaded(loaded: Boolean, failure: AuthFailException?) {
        // The auth flag is written for every result. The remote flag is written only in remote
        // mode, so a local load leaves it as it was.
        CyviniaManager._isAuth.value = loaded
        if (config.authType == AuthType.REMOTE) CyviniaManager._hasLoadRemoteAuth.value = loaded
        AuthFailureUpdater(loaded, config, failure)()
        CyviniaManager.config.onAuthResult?.onResult(loaded)
    }

    companion object Plugin : CyviniaPlugin<Config, Decode> {
        private const val REMOTE_AUTH_PATH = "/v1/license/open/encryption/findLicenseByAppId"
        private const val REMOTE_AUTH_EMPTY = 120001
        private const val PLATFORM_ANDROID = 1

        override val key = CyviniaPlugin.Key("Decode")

        override fun prepare(block: Config.() -> Unit): Decode = Decode(Config().apply(block))

        /**
         * Gives the decoder the app's context and package name, starts the licence check, loads the
         * device parameters, and follows the scale sequence and UVC state.
         */
        override fun install(plugin: Decode, scope: CyviniaManager) {
            globalContext?.let { context ->
                CyviniaDataStore.initDataStore(context)
                CyviniaDecoder.packageName = context.packageName
                CyviniaDecoder.setContextSupplier { context }
            }
            CyviniaDecoder.init(scope.appId, scope.appKey, PLATFORM_ANDROID, scope.imei())
            with(plugin.config) {
                // When saving is enabled, the saved inversion mode overrides the one set in the
                // config block.
                if (ConfigSaveHelper.enable) invMode = ConfigSaveHelper.cacheInvMode
                // A single coroutine, so the device parameters finish loading before the licence
                // load starts.
                coroutineScope.launch {
                    DeviceParamsLoader.load()
                    AuthLoader.load(plugin)
                }
                // Each collector gets its own coroutine, because collect does not return until its
                // flow completes.
                coroutineScope.launch { DeviceParamsHelper.scaleSequence.collect(RemoteScaleSequenceCollector(plugin)) }
                coroutineScope.launch { CyviniaManager.isUvcEnable.collect(ScaleModeCollector(plugin)) }
                coroutineScope.launch { UvcConnectionWatcher.watch() }
            }
        }
    }
}
