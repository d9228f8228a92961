package com.dratavia.kidreading.pingback.bean

/**
 * 推送设备: push token, push platform ("0" other, "1" Xiaomi, "2" Huawei) and whether
 * notifications are on (1) or off (0)
 */
class UserDeviceTrace(val push_device_id: String, val push_plat: String, val push_toggle: Int)
