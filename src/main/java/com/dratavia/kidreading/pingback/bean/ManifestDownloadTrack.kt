package com.dratavia.kidreading.pingback.bean

/**
 * manifest 下载跟踪
 */
class ManifestDownloadTrack(val total:Int,val size: Long,val time:Long,val avg_speed:Int,val retry: Int,val fails:Int)
