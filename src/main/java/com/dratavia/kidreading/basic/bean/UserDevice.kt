/*
 * Carries push registration and hardware identifiers for a device; every field is nullable and
 * defaults to null, so any subset can be given.
 */
package com.dratavia.kidreading.basic.bean

class UserDevice(
    val push_device_id: String? = null,
    val push_plat: String? = null,
    val imei: String? = null,
    val mac: String? = null,
    val android_id: String? = null,
    val oaid: String? = null
)
