/*
 * Defines string constants for permission results and for share and permission view names, plus
 * AppClickTrace, which pairs one view string with one action string.
 */
package com.dratavia.kidreading.pingback.bean

/**
 * Permission outcome values, set apart from the view names below.
 */
const val PERMISSION_ACCEPT = "accept"
const val PERMISSION_DENIED = "denied"

const val SHARE_WX_SESSION_VIEW = "wx_session_view"
const val SHARE_WX_SESSION_ACTION = "share_wx_session_click"
const val SHARE_WX_TIMELINE_VIEW = "wx_timeline_view"
const val SHARE_WX_TIMELINE_ACTION = "share_wx_timeline_click"
const val STORAGE_PERMISSION_VIEW = "storage_permission_view"
const val PHONE_PERMISSION_VIEW = "phone_permission_view"
const val RECORD_PERMISSION_VIEW = "record_permission_view"


/**
 * 点击行为跟踪
 */
class AppClickTrace(val view: String, val action: String)
