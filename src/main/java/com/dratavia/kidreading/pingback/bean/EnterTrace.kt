package com.dratavia.kidreading.pingback.bean

/**
 * Values for EnterTrace.type; url is nullable because a plain launch may have none.
 */
const val TYPE_ENTER_DEFAULT = 1//从桌面打开
const val TYPE_ENTER_CRASH = 2//APP crash

/**
 * Icon 打开APP 跟踪
 */
class EnterTrace(val type: Int, val url: String?)
