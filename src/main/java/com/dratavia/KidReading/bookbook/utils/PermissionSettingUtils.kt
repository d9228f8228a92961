package com.dratavia.KidReading.bookbook.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object PermissionSettingUtils {

    /**
     * Opens this app's page in the system settings, where its permissions are granted.
     */
    @JvmStatic
    fun openSettings(activity: Activity) {
        // The "package" URI names this app, so settings opens on its own page, not the app list.
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }
}
