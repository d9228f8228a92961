package com.dratavia.kidreading.pingback

import com.dratavia.kidreading.pingback.bean.JSONAbleUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's pingback front end: each trace bean becomes JSON through its JSONAbleUtil.toJson
 * overload and is stored by PingbackManager under an action named after the bean (AppClickTrace
 * -> "app_click"); lifecycle calls start the upload loop or upload what is stored. Until
 * PingbackTracker.init hands it the manager, traces are dropped.
 */
class PingbackReporter private constructor() {

    var manager: PingbackManager? = null
        private set

    fun track(trace: Any) {
        // The overload is chosen by the trace's runtime class, so each trace bean needs its own
        // toJson overload in JSONAbleUtil. The JSON is built even when no manager is set.
        val json = JSONAbleUtil::class.java.getMethod("toJson", trace.javaClass).invoke(null, trace) as JSONObject
        manager?.reportTrace(actionOf(trace), json)
    }

    fun report(trace: Any) = track(trace)

    /**
     * A dialog button the user clicked, as the page described the dialog.
     */
    fun trackJson(json: JSONObject) {
        manager?.reportTrace("app_dialog", json)
    }

    /**
     * The page's own traces, uploaded to the page's target URL.
     */
    fun send(targetUrl: String?, traces: JSONArray?) {
        manager?.reportBatchWithUrl(targetUrl, traces)
    }

    fun onAppLaunch() {
        manager?.startUploadTimer()
    }

    fun flush() {
        manager?.flush()
    }

    fun onForeground() = flush()

    fun onAppBackground() = flush()

    fun onAppDestroy() = flush()

    fun onLowMemory() = flush()

    /**
     * Example: "NetMonitorTrace" -> "NetMonitor" -> "Net_Monitor" -> "net_monitor". A run of
     * capitals splits before its last one: "ASRError" -> "ASR_Error" -> "asr_error".
     */
    private fun actionOf(trace: Any) = trace.javaClass.simpleName.removeSuffix("Trace").removeSuffix("Track")
        .replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").replace(Regex("([A-Z])([A-Z][a-z])"), "$1_$2").lowercase()

    /**
     * This object and the companion hand out the same instance. shouldInit stays true until init
     * sets a manager, and a later init replaces it.
     */
    object PingbackTracker {
        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun shouldInit() = instance.manager == null

        @JvmStatic
        fun init(pingbackManager: PingbackManager) {
            instance.manager = pingbackManager
        }
    }

    companion object {
        @JvmField
        val instance = PingbackReporter()

        @JvmStatic
        fun getInstance() = instance
    }
}
