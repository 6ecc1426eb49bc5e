/*
 * Opens the app-details settings screen for this package. NEW_TASK lets a non-activity context,
 * such as the application, start it.
 */
package com.cyvinia.scan.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Opens this app's page in the system settings, where the camera permission can be granted.
 */
internal fun Context.startSettingActivity() {
    startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}
