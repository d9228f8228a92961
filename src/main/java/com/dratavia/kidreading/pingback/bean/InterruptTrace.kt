/*
 * Defines hit codes and hit reasons for InterruptTrace, whose fields all default to null so each
 * can be set later.
 */
package com.dratavia.kidreading.pingback.bean

/**
 * Integer codes for the hit field: 1 for hit, 0 otherwise.
 */
const val STATUS_HIT = 1
const val STATUS_NOT_HIT = 0

const val REASON_NO_CACHE = "no_cache"//没有本地缓存，网络优先，无法缓存
const val REASON_NETWORK_PRIORITY = "network_priority"//网络优先策略责备打断
/**
 * 中断跟踪
 */
class InterruptTrace(var url: String? = null,
                     var time: Long? = null,
                     var hit: Int? = null,
                     var hit_reason: String? = null,
                     var error: String? = null)
