/*
 * Produces a stable per-install device identifier, plus small device helpers. deviceUUID computes
 * the value once per process and attaches it to crash reports. resolveDeviceUuid stores it in
 * SPTools so later launches reuse it. The id is derived from the hardware serial when phone-state
 * permission is granted, otherwise from the Android id, otherwise from a random UUID whose suffix
 * marks the path that made it.
 */
package com.dratavia.kidreading.basic.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.kidreading.basic.utils.sp.SPTools
import com.tencent.bugly.crashreport.CrashReport

import java.util.UUID

var tag: String = "TraceUtil"
    private set

val deviceUUID: String by lazy {
    val context = BaseApplication.getContext()
    val uuid = obtainDeviceUuid(context)
    CrashReport.putUserData(context, "uuid", uuid)
    uuid
}

fun obtainDeviceUuid(
    context: Context
): String = resolveDeviceUuid(context)

@SuppressLint("MissingPermission")
private fun resolveDeviceUuid(context: Context): String {
    // A stored value skips all derivation, so the id stays fixed until app storage is cleared.
    var uuid: String? = SPTools.App.deviceUUID
    try {
        if (uuid.isNullOrEmpty()) {
            var devId: String? = null
            if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                // From O onward the serial must come from getSerial(); older releases expose the
                // Build.SERIAL field. From Q onward getSerial() throws for ordinary apps, and the
                // Android id below is used instead.
                devId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    runCatching { Build.getSerial() }.getOrNull()
                } else {
                    Build.SERIAL
                }
            }

            if (devId.isNullOrEmpty()) {
                devId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            }

            // These values are treated as unusable, so a random id with the _ss suffix is made
            // instead.
            if (devId.isNullOrEmpty() || "9774d56d682e549c" == devId || "unknown" == devId) {
                uuid = UUID.randomUUID().toString() + "_ss"
            } else {
                // nameUUIDFromBytes is name-based, so the same device id always maps to the same
                // uuid.
                uuid = UUID.nameUUIDFromBytes(devId.toByteArray()).toString()
            }
            SPTools.App.deviceUUID = uuid
        }

    } catch (e: Exception) {
        Logger.withTag(tag).error(e, "getDeviceId occur an error msg = ${e.message}")
        e.printStackTrace()
    }
    // Reached when an exception left uuid empty; the _se suffix marks this path.
    if (uuid.isNullOrEmpty()) {
        uuid = UUID.randomUUID().toString() + "_se"
        SPTools.App.deviceUUID = uuid
    }
    return uuid
}

fun randomUuid(): String = UUID.randomUUID().toString()

fun getDeviceType(context: Context) = if (AppUtils.isTablet(context)) "aPad" else "aPhone"

fun hasPermission(context: Context, permission: String): Boolean {
    val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        context.checkSelfPermission(permission)
    } else {
        // Before M, the package manager check is used, and a null package manager counts as not
        // granted.
        context.packageManager?.checkPermission(permission, context.packageName) ?: return false
    }
    return result == PackageManager.PERMISSION_GRANTED
}
