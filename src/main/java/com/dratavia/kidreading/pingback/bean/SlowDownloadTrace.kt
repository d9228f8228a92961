package com.dratavia.kidreading.pingback.bean

/**
 * 慢下载跟踪: size in bytes, speed in KB/s, time in ms
 */
class SlowDownloadTrace(
    val url: String,
    val size: Long,
    val speed: Long,
    val time: Long,
    val retry: Int,
    val type: Int
)
