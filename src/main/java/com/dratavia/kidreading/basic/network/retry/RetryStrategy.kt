/*
 * Retry predicate for RxJava's retry(Predicate). Each failure increments a counter, and while the
 * counter stays within maxRetries the calling thread sleeps and then returns true to resubscribe.
 * In default mode the delay comes from a growing table indexed by the count; otherwise the
 * constructor's fixed delay is used. The counter is never reset, so one instance caps retries over
 * its whole life.
 */
package com.dratavia.kidreading.basic.network.retry

import android.os.SystemClock

import io.reactivex.functions.Predicate

import java.text.SimpleDateFormat
import java.util.Date

/**
 * 自定义的重试策略
 */

class RetryStrategy @JvmOverloads constructor(
    private val maxRetries: Long,
    private var retryDelayMillis: Long,
    private val isDefaultMode: Boolean
) : Predicate<Throwable> {

    var retryCount: Int = 0
        private set

    companion object {
        private var TAG = "CustomRetryStrategy"
        private val RETRY_DELAYS = longArrayOf(100, 100, 200, 300, 500, 800, 1300, 2100, 2400, 5500, 8900, 14400, 23300, 37700, 61000)
        private val RETRY_DELAY_COUNT = RETRY_DELAYS.size
    }

    @Throws(Exception::class)
    override fun test(throwable: Throwable): Boolean {
        println(TAG + "  Thread name::   " + Thread.currentThread().name + "  准备重试")
        if (++retryCount <= maxRetries) {
            // When this Observable calls onError, retry after a certain time interval
            println(TAG + "  Thread name::   " + Thread.currentThread().name + "   开始重试   retryCount::  " + retryCount + "   isDefaultMode ::  " + isDefaultMode)
            if (isDefaultMode) {
                // retryCount 1 reads RETRY_DELAYS[1] = 100 ms and retryCount 5 reads 800 ms. Index
                // 0 is never read, and from retryCount 15 onward the delay is 10000 ms.
                retryDelayMillis = if (retryCount <= RETRY_DELAY_COUNT - 1) RETRY_DELAYS[retryCount] else 10000.toLong()
            }
        } else {
            return false
        }
        println(TAG + " Thread name::   " + Thread.currentThread().name + "    线程开始睡眠  时间::  " + retryDelayMillis + "  当前时间:: " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Date().time))
        // This blocks whichever thread delivered the error.
        SystemClock.sleep(retryDelayMillis)
        println(TAG + " Thread name::   " + Thread.currentThread().name + "    完成重试")
        // Past maxRetries it returns false above without sleeping, so the error reaches the
        // subscriber.
        return true
    }

    constructor(maxRetries: Long) : this(maxRetries, 300, true)
}
