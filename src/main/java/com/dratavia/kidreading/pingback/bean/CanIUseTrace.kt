package com.dratavia.kidreading.pingback.bean

/**
 * H5 的 rpc 调用 功能跟踪
 */
class CanIUseTrace(val ability: String, val code: Int)
