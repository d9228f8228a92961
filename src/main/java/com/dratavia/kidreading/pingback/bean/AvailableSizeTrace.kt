/*
 * Codes for show_statue: 1 means the 200M dialog, 0 the 100M toast.
 */
package com.dratavia.kidreading.pingback.bean

const val SHOW_STATUE_200M = 1 //显示200m警戒线dialog
const val SHOW_STATUE_100M = 0 //显示100m警戒线toast
/**
 * 存储不足跟踪
 */
class AvailableSizeTrace(val is_show_dialog_at_200m:Boolean,val available_size: String,val show_statue:Int)
