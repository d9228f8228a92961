package com.dratavia.kidreading.pingback.bean

/**
 * 页面访问路径
 */
class ActivityTrace(
    val first: String,
    val last: String,
    val visits: Int
)
