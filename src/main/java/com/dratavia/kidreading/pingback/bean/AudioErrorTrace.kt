package com.dratavia.kidreading.pingback.bean

/**
 * Web 播放语音 下载失败
 */
class AudioErrorTrace(val url:String,val audio_path:String,val what:Int,val extra:String)
