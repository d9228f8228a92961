package com.dratavia.kidreading.pingback.bean

/**
 * 推送跟踪: a push message received or opened
 */
class PushTrace(val push_title: String?)
