/*
 * Builds pingback records that carry shared session and device fields, stores them through
 * TraceStore, and uploads the stored records in groups on a dedicated handler thread. The
 * producers (reportEvent, reportTrace and reportBatchWithUrl) only insert into the store. A
 * self-reposting task, started by startUploadTimer or by a return to the foreground, reads
 * everything back and groups it by the targetUrl field. It then posts one wrapped request per
 * group and deletes a group's traces only when that response succeeds. Background and foreground
 * callbacks drive session timing: background time is left out of the reported duration, and a long
 * enough absence replaces the session id.
 */
package com.dratavia.kidreading.pingback

import android.os.Handler
import android.os.HandlerThread
import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.basic.config.ConfigManager
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.kidreading.basic.network.ApiHolder
import com.dratavia.kidreading.basic.utils.AppUtils
import com.dratavia.kidreading.basic.utils.ChannelHelper
import com.dratavia.kidreading.basic.utils.NetStatusUtils
import com.dratavia.kidreading.basic.utils.TimeZoneUtils
import com.dratavia.kidreading.basic.utils.getDeviceType
import com.dratavia.kidreading.basic.utils.randomUuid
import com.dratavia.kidreading.basic.utils.sp.SPTools
import com.dratavia.kidreading.pingback.bean.TraceModel
import com.dratavia.kidreading.pingback.event.SidExpiredEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap

class PingbackManager(private val app: BaseApplication) : BaseApplication.AppForegroundListener {
    /**
     * Read and replaced through getSessionId from whichever thread calls it; it is null only until
     * the first call made in init.
     */
    @Volatile
    private var sessionId: String? = null
    /**
     * Start of the current session in ms, reset whenever newSessionId makes an id; it is the base
     * of the dur field.
     */
    private var sessionStartTime = System.currentTimeMillis()
    private val tag = "TraceRuntime"
    private val userAgent: String
    // 上传pingback的类型
    private val pingbackType = getDeviceType(app)
    private val disposables = CompositeDisposable()

    private var channel = ChannelHelper.getInstance().getChannel()

    private val reporter = "app"
    /**
     * Moment the app last went to the background; it is 0 while in the foreground, or once
     * getSessionId has counted the absence.
     */
    @Volatile
    private var backgroundTimestamp = 0L
    /**
     * Total ms spent in the background during the current session, summed on each return and
     * zeroed with each new session; it is subtracted from dur.
     */
    private var backgroundDuration = 0L
    @Volatile
    private var handler: Handler
    private var uploadTask: Runnable

    /**
     * Returns the current id after settling any pending background absence. With the default
     * 30-minute expiry (1,800,000 ms), a return after 10 minutes adds 600,000 ms and keeps the id.
     * A return after 40 minutes adds 2,400,000 ms, but newSessionId then zeroes that total, so the
     * new session starts with no background time.
     */
    fun getSessionId(): String {
        var tempSessionId: String? = sessionId
        if (backgroundTimestamp != 0L) {
            val duration = System.currentTimeMillis() - backgroundTimestamp
            backgroundDuration += duration
            Logger.tag(tag).debug("VVOO onAppForeground duration = $duration  appBackgroundDuration = $backgroundDuration inBackgroundTime = $backgroundTimestamp")
            // 后台停留超过 sid 过期时间则重新生成 sid
            val sidExpireTime = ConfigManager.getInstance().getConfig()?.sid_expire_time ?: 30 * 60 * 1000
            if (duration >= sidExpireTime) {
                tempSessionId = newSessionId()
                // Stored before the event goes out, so the traces its subscribers make carry it.
                sessionId = tempSessionId
                EventBus.getDefault().post(SidExpiredEvent(1))
            }
            // Clearing the mark means a second call does not count the same absence again.
            backgroundTimestamp = 0L
        }
        if (tempSessionId == null) {
            tempSessionId = newSessionId()
        }
        sessionId = tempSessionId
        return tempSessionId
    }

    private fun newSessionId(): String {
        var tempSessionId: String
        // Only the first id made after a fresh install, while no session exists yet, gets the _ft
        // suffix; clearing the flag keeps later ids plain.
        if (SPTools.App.firstInstall == true && sessionId == null) {
            SPTools.App.firstInstall = false
            tempSessionId = randomUuid()
            tempSessionId += "_ft"
        } else {
            tempSessionId = randomUuid()
        }
        // Resets timing so that dur in buildCommonParams counts from the new session.
        sessionStartTime = System.currentTimeMillis()
        backgroundDuration = 0L
        backgroundTimestamp = 0L
        return tempSessionId
    }

    private fun groupUpload() {
        // Each upload ends before groupUpload returns, so the earlier ones are let go here.
        disposables.clear()
        try {
            // When offline nothing is read, and the traces wait in the store for the next run.
            if (!NetStatusUtils.isNetworkAvailable(app)) {
                return
            }
            val allTraces = TraceStore.queryAll()
            if (allTraces.isNotEmpty()) {
                // 按 targetUrl 分组上传
                val targetUrlMap = HashMap<String, PingbackBatch>()
                for (traceModel in allTraces) {
                    // Removing the key keeps it out of the uploaded JSON; traces with no targetUrl
                    // group under the empty key and go to the configured web URL.
                    val targetUrl = traceModel.pingback.remove("targetUrl")?.toString() ?: ""
                    var pingbackBatch = targetUrlMap[targetUrl]
                    if (pingbackBatch == null) {
                        pingbackBatch = PingbackBatch()
                        targetUrlMap[targetUrl] = pingbackBatch
                    }
                    pingbackBatch.addTrace(traceModel)
                }
                for (entry in targetUrlMap.entries) {
                    val jsonObject = JSONObject()
                    jsonObject.put("list", entry.value.getJsonArray())
                    val groupPingbackJson = wrapAsGroup(jsonObject)
                    val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/json"), groupPingbackJson.toString())
                    val targetUrl = if (entry.key.isEmpty()) BaseApplication.getContext().urlConfig.getWebUrl() else entry.key
                    val uploadFile = ApiHolder.getMainApi().uploadFile(targetUrl, requestBody)
                    // A failure is only logged; the traces stay stored and are sent again on a
                    // later run.
                    uploadFile.subscribe(GroupUploadCallback(entry), Consumer<Throwable> { e  ->
                        Logger.tag(tag).error(e, "groupUpload occur an error msg = " + e.message)
                        e.printStackTrace()
                    }).addTo(disposables)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.tag(tag).error(e, "groupUpload catch an error msg = " + e.message)
        }
    }

    init {
        // Since backgroundTimestamp is still 0, this only creates the first session id.
        getSessionId()
        userAgent = AppUtils.getUserAgent()
        app.addAppForegroundListener(this)
        val handlerThread = HandlerThread("Ping_Back_Thread")
        handlerThread.start()
        handler = Handler(handlerThread.looper)
        // The task is not started here; startUploadTimer or onAppForeground schedules its first
        // run.
        uploadTask = object : Runnable {
            override fun run() {
                groupUpload()
                // 执行完后重新投递自身, 每5s执行一次上传
                handler.postDelayed(this, 5000)
            }
        }
    }

    override fun onAppTrimMemory(level: Int) {

    }

    override fun onAppLowMemory() {

    }

    override fun onAppBackground() {
        backgroundTimestamp = System.currentTimeMillis()
        // Stops the periodic uploads while in the background and sends one last round right away
        // on the handler thread.
        handler.removeCallbacks(uploadTask)
        handler.post { groupUpload() }
        Logger.tag(tag).info("App 切换到后台了")
    }

    override fun onAppForeground() {
        // This may replace an expired session id before the timer resumes one second later.
        getSessionId()
        PingbackReporter.getInstance().onForeground()
        handler.postDelayed(uploadTask, 1000)
        Logger.tag(tag).info("App 切换到Foreground了")
    }

    override fun onAppDestroy() {

    }

    /**
     * dur example: a session that began 600,000 ms ago with 180,000 ms spent in the background
     * reports 420,000. A null channel is sent as the string "null", while web_ver is left out when
     * absent.
     */
    private fun buildCommonParams(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("uuid", UserSession.getUuid())
        jsonObject.put("sid", UserSession.getSid())
        jsonObject.put("uid", UserSession.getUserId())
        jsonObject.put("vip", UserSession.getVip())
        jsonObject.put("reg_days", UserSession.getRegDays())
        jsonObject.put("utype", UserSession.getUserType())
        UserSession.getWebVersion()?.let { jsonObject.put("web_ver", it) }
        jsonObject.put("ptype", pingbackType)
        jsonObject.put("reporter", reporter)
        jsonObject.put("channel", channel ?: "null")
        jsonObject.put("ua", userAgent)
        val t = System.currentTimeMillis()
        jsonObject.put("t", t)
        jsonObject.put("tz", TimeZoneUtils.getTimeZone())
        jsonObject.put("tzid", TimeZoneUtils.getTimeZoneId())
        val reportDur = t - sessionStartTime - backgroundDuration
        jsonObject.put("dur", reportDur)
        return jsonObject
    }

    fun getApp(): BaseApplication {
        return app
    }

    fun getSessionStartTime(): Long {
        return sessionStartTime
    }

    fun startUploadTimer() {
        handler.postDelayed(uploadTask, 1000)
    }

    /**
     * Uploads the stored traces now, on the handler thread.
     */
    fun flush() {
        handler.post { groupUpload() }
    }

    /**
     * Builds and stores the record on the calling thread, whereas reportTrace does the same work
     * on the handler thread.
     */
    fun reportEvent(action: String, content: JSONObject) {
        val pingback = buildCommonParams()
        pingback.put("action", action)
        pingback.put("content", content)
        TraceStore.insert(TraceModel(null, pingback))
    }

    fun reportTrace(action: String, content: JSONObject) {
        handler.post {
            val pingback = buildCommonParams()
            pingback.put("action", action)
            pingback.put("content", content)
            TraceStore.insert(TraceModel(null, pingback))
        }
    }

    /**
     * Produces {"action":"group","content":{...}}, with the list of pingbacks inside content.
     */
    private fun wrapAsGroup(jsonObject: JSONObject): JSONObject {
        val groupPingback = JSONObject()
        groupPingback.put("action", "group")
        groupPingback.put("content", jsonObject)
        return groupPingback
    }


    /**
     * Null or empty input is ignored, elements that are not objects are skipped, and all records
     * from one call share one dur value. With org.json, putting a null targetUrl removes the key,
     * so those records fall to the default web URL in groupUpload.
     */
    fun reportBatchWithUrl(targetUrl: String?, jsonArray: JSONArray?) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return
        }
        handler.post {
            val size = jsonArray.length()
            val traceList: MutableList<TraceModel> = ArrayList(size)
            val dur = System.currentTimeMillis() - sessionStartTime - backgroundDuration
            for (i in 0 until size) {
                val pingback = jsonArray.optJSONObject(i)
                if (pingback != null) {
                    pingback.put("targetUrl", targetUrl)
                    pingback.put("uuid", UserSession.getUuid())
                    pingback.put("sid", UserSession.getSid())
                    pingback.put("dur", dur)
                    pingback.put("passBridge", 1)
                    traceList.add(TraceModel(null, pingback))
                }
            }
            TraceStore.insertAll(traceList)
        }
    }

    /**
     * A successful response counts as delivered, and the batch is removed from the store; an HTTP
     * error status leaves it for the next tick.
     */
    private class GroupUploadCallback(private val entry: MutableMap.MutableEntry<String, PingbackBatch>) : Consumer<Response<ResponseBody>> {

        /**
         * The entry's batch holds exactly the models that were sent, so only those rows are
         * deleted.
         */
        override fun accept(responseBodyResponse: Response<ResponseBody>) {
            if (responseBodyResponse.isSuccessful) TraceStore.delete(entry.value.getTraceList())
        }

    }
}
