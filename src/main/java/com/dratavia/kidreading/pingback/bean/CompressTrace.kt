package com.dratavia.kidreading.pingback.bean

/**
 * 压缩跟踪
 */
class CompressTrace(
    val url: String,
    val crop_dimen: String,
    val crop_size: String,
    val time: String
)
