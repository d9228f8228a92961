package com.dratavia.kidreading.pingback.bean

/**
 * 分享行为跟踪
 */
class AppShareTrace(val share_platform: String, val share_type: String)
