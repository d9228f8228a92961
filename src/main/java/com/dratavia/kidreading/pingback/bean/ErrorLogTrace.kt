package com.dratavia.kidreading.pingback.bean

/**
 * Values for ErrorLogTrace.type; the numbers are not consecutive, so new types must not reuse
 * them.
 */
const val LOG_TYPE_TONIC = 3 //Tonic Web 日志
const val LOG_TYPE_DOWNLOAD = 4 //autoupdate日志
const val LOG_TYPE_MARKET = 6 //启动市场


/**
 * 上报错误日志
 */
class ErrorLogTrace(val type: Int, val text: String)
