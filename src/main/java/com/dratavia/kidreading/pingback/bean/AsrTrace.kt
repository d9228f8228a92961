/*
 * Holds stop-reason constants and AsrTrace, which records reason, error, audio Duration and
 * session id.
 */
package com.dratavia.kidreading.pingback.bean

const val WEB_STOP = "web_stop"
const val VAD_STOP = "vad_stop"
const val RECORD_ERROR = "error"

/**
 * ASR-语音
 */
class AsrTrace(var stop_reason: String?, var error_msg: String?, var audio_dur: Duration, var sessionId: String)
