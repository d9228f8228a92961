/*
 * Holds two mutable Double disk figures: app usage and free space.
 */
package com.dratavia.kidreading.pingback.bean

class DeviceInfoTrace(
    var disk_app_use: Double,
    var disk_free: Double
)
