/*
 * Stores and reads single typed values in one Preferences DataStore file named "cyvinia_sdk".
 * initDataStore must run first to save a Context; until then reads and writes throw
 * IllegalStateException. putData writes in the background on an IO scope, while getData suspends
 * and getDataSync blocks the caller. Both paths pick the key type from the runtime class of the
 * value or default, accept only Int, Long, String, Double, Float and Boolean, and throw
 * IllegalArgumentException for anything else.
 */
package com.cyvinia.scan.manager.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.cyvinia.scan.manager.CyviniaManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

object CyviniaDataStore {
    private var context: Context? = null

    /**
     * The delegate creates the DataStore on first access and reuses it for later reads and writes.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "cyvinia_sdk")

    // A failed write fails only its own Job; the scope stays usable for later writes.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, _ -> })

    internal fun initDataStore(context: Context) {
        this.context = context
    }

    /**
     * Callers can join the returned Job to wait for the write; an exception from putDataInternal
     * goes to the scope's empty handler, so it shows only as the Job ending in failure.
     */
    fun <T> putData(key: String, value: T): Job {
        return scope.launch {
            putDataInternal(key, value)
        }
    }

    /**
     * Blocks the calling thread until the first value read from the store is available.
     */
    fun <T> getDataSync(key: String, defaultValue: T): T {
        return runBlocking {
            getData(key, defaultValue)
        }
    }

    internal suspend fun <T> putDataInternal(key: String, value: T) {
        val globalContext = context ?: throw IllegalStateException("Must init CyviniaDataStore First")
        globalContext.dataStore.apply {
            // The runtime type of value selects the key, so putData("n", 5) writes an Int key "n";
            // a null value falls to the else branch.
            when (value) {
                is Int -> edit { it[key.intPreferKey()] = value }
                is Long -> edit { it[key.longPreferKey()] = value }
                is String -> edit { it[key.stringPreferKey()] = value }
                is Double -> edit { it[key.doublePreferKey()] = value }
                is Float -> edit { it[key.floatPreferKey()] = value }
                is Boolean -> edit { it[key.booleanPreferKey()] = value }
                else -> throw IllegalArgumentException("This type cannot be saved to the Data Store")
            }
        }
    }

    suspend fun <T> getData(key: String, defaultValue: T): T {
        // Returns the default before the Context check, so preview mode works without
        // initDataStore.
        if (CyviniaManager.config.isComposePreviewMode) return defaultValue
        val globalContext = context ?: throw IllegalStateException("Must init CyviniaDataStore First")
        val flow = globalContext.dataStore.data.run {
            // The type of defaultValue selects the key and the fallback: getData("n", 0) reads the
            // Int key "n" and gives 0 when it is absent.
            when (defaultValue) {
                is Int -> map { it[key.intPreferKey()] ?: defaultValue }
                is Long -> map { it[key.longPreferKey()] ?: defaultValue }
                is String -> map { it[key.stringPreferKey()] ?: defaultValue }
                is Double -> map { it[key.doublePreferKey()] ?: defaultValue }
                is Float -> map { it[key.floatPreferKey()] ?: defaultValue }
                is Boolean -> map { it[key.booleanPreferKey()] ?: defaultValue }
                else -> throw IllegalArgumentException("This type cannot be saved to the Data Store")
            }
        }

        // The cast is unchecked; each branch maps to the same type as defaultValue.
        @Suppress("UNCHECKED_CAST")
        return flow.first() as T
    }

    /**
     * These helpers turn a name into the typed key that both putDataInternal and getData use.
     */
    internal fun String.intPreferKey() = intPreferencesKey(this)
    internal fun String.longPreferKey() = longPreferencesKey(this)
    internal fun String.stringPreferKey() = stringPreferencesKey(this)
    internal fun String.doublePreferKey() = doublePreferencesKey(this)
    internal fun String.floatPreferKey() = floatPreferencesKey(this)
    internal fun String.booleanPreferKey() = booleanPreferencesKey(this)
}
