package com.dratavia.kidreading.basic.bean

/**
 * Timings of one slow HTTP call, in ms; state is "success" or "failure".
 */
class HttpEvent(
    val url: String,
    val totalTime: Int,
    val dnsTime: Int,
    val socketTime: Int,
    val tlsTime: Int,
    val sendTime: Int,
    val respTime: Int,
    val respSize: Long,
    val state: String,
    val errorCode: Int,
    errorDetail: String?
) {
    /**
     * A null detail becomes an empty string, so this is never null.
     */
    val errorDetail: String = errorDetail ?: ""
}
