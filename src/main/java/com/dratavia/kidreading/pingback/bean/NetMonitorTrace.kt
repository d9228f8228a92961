package com.dratavia.kidreading.pingback.bean

/**
 * 网络质量: ping result and average download speed
 */
class NetMonitorTrace(val ping_info: String, val down_avg_speed: String)
