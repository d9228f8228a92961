package com.dratavia.kidreading.pingback.bean

/**
 * WebView 加载错误
 */
class WebViewErrorTrace(val url: String, val error: String)
