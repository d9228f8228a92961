package com.dratavia.kidreading.pingback.bean

/**
 * 上报APP启动时间
 */
class LaunchTrace(var load_time:Long?=null,var init_time:Long? = null)
