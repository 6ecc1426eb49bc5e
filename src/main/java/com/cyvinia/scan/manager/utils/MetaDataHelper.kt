/*
 * Reads the app id and app key that the host app declares as meta-data entries under its manifest
 * application element.
 */
package com.cyvinia.scan.manager.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

internal object MetaDataHelper {

    internal fun readAppId(context: Context): String = readMeta(context, "cyvinia-app-id")
    internal fun readAppKey(context: Context): String = readMeta(context, "cyvinia-app-key")

    private fun readMeta(context: Context, key: String): String {
        try {
            // A missing meta-data bundle or key gives an empty string; toString turns non-string
            // values such as numbers into text.
            return context
                .packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData
                ?.get(key)
                ?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(CYVINIA_SCAN_TAG, "", e)
        }
        // Reached only after NameNotFoundException, so callers get an empty string for every kind
        // of failure.
        return ""
    }
}
