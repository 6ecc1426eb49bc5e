/*
 * Persists the remote auth string and its last auth time, together with the appId and appKey they
 * were obtained for, and exposes that time as a StateFlow. Stored values count only while the
 * credentials on CyviniaManager match the stored pair. On a mismatch, the readers clear the stored
 * value and return the default.
 */
package com.cyvinia.scan.decode.internal

import com.cyvinia.scan.manager.CyviniaManager
import com.cyvinia.scan.manager.utils.CyviniaDataStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal object AuthCache {
    private const val KEY_REMOTE_AUTH = "KEY_OF_REMOTE_AUTH"
    private const val KEY_APP_ID = "KEY_OF_APP_ID"
    private const val KEY_APP_KEY = "KEY_OF_APP_KEY"
    private const val KEY_LAST_REMOTE_AUTH_TIME = "KEY_OF_LAST_REMOTE_AUTH_TIME"

    /**
     * Seeded once, when the object is first used, so CyviniaManager's credentials must be set
     * before then or the seed may be 0.
     */
    private val lastAuthTimeFlow = MutableStateFlow(getLastAuthTime())

    private val lastAuthTimeState = lastAuthTimeFlow.asStateFlow()

    fun getAppId(): String = CyviniaDataStore.getDataSync(KEY_APP_ID, "")

    fun getAppKey(): String = CyviniaDataStore.getDataSync(KEY_APP_KEY, "")

    fun getRemoteAuth(): String {
        // A changed appId or appKey invalidates the cached auth: for example, a stored appId "a"
        // against a current "b" wipes the auth to an empty string.
        if (CyviniaManager.appId != getAppId() || CyviniaManager.appKey != getAppKey()) {
            CyviniaDataStore.putData(KEY_REMOTE_AUTH, "")
            return ""
        }
        return CyviniaDataStore.getDataSync(KEY_REMOTE_AUTH, "")
    }

    fun getLastAuthTime(): Long {
        if (CyviniaManager.appId != getAppId() || CyviniaManager.appKey != getAppKey()) {
            CyviniaDataStore.putData(KEY_LAST_REMOTE_AUTH_TIME, 0L)
            return 0L
        }
        return CyviniaDataStore.getDataSync(KEY_LAST_REMOTE_AUTH_TIME, 0L)
    }

    fun getLastAuthTimeFlow(): StateFlow<Long> = lastAuthTimeState

    fun updateLastAuthTime() {
        val v = System.currentTimeMillis()
        lastAuthTimeFlow.value = v
        CyviniaDataStore.putData(KEY_LAST_REMOTE_AUTH_TIME, v)
    }

    fun setAppId(value: String) {
        CyviniaDataStore.putData(KEY_APP_ID, value)
    }

    fun setAppKey(value: String) {
        CyviniaDataStore.putData(KEY_APP_KEY, value)
    }

    /**
     * Writes only to the store; unlike updateLastAuthTime, it leaves the flow's value unchanged.
     */
    fun setLastAuthTime(value: Long) {
        CyviniaDataStore.putData(KEY_LAST_REMOTE_AUTH_TIME, value)
    }

    /**
     * Stores the current credentials alongside the auth, so that later reads can check they still
     * match.
     */
    fun saveRemoteAuth(value: String) {
        CyviniaDataStore.putData(KEY_APP_ID, CyviniaManager.appId)
        CyviniaDataStore.putData(KEY_APP_KEY, CyviniaManager.appKey)
        CyviniaDataStore.putData(KEY_REMOTE_AUTH, value)
    }
}
