/*
 * Turns a share Scene sent from the web page into a Share, passes it to ShareManager, and returns
 * the result to the page through the DWebView callback named by callbackId. The scene name picks
 * the WeChat target, and the media type decides whether baseInfo or wxApp gets filled. A share
 * that was sent also closes the caller's UI through dismiss and logs a pingback.
 */
package com.dratavia.KidReading.bookbook.share

import android.app.Activity
import com.dratavia.KidReading.bookbook.jsapi.model.BaseInfo
import com.dratavia.KidReading.bookbook.jsapi.model.Scene
import com.dratavia.KidReading.bookbook.jsapi.model.Share
import com.dratavia.KidReading.bookbook.jsapi.model.WxApp
import com.dratavia.kidreading.basic.dsbridge.DWebView
import com.dratavia.kidreading.pingback.PingbackReporter
import com.dratavia.kidreading.pingback.bean.AppShareTrace
import org.json.JSONObject

/**
 * dismiss is optional and only runs when the library reports onSent.
 */
class WechatShare(
        private val callbackId: Int,
        private val webView: DWebView,
        private val context: Activity,
        private val scene: Scene,
        val dismiss: (() -> Unit)?
) {

    fun share() {
        val share = Share("", null, null)
        // Only "wxTimeline" gives 1 and "wx_timeline". Every other name, including "wxSession",
        // gives 0 and "wx_session".
        val sceneType: Int
        var target = "wx_session"

        when (scene.scene) {
            "wxSession" -> {
                sceneType = 0
            }
            "wxTimeline" -> {
                sceneType = 1
                target = "wx_timeline"
            }
            else -> sceneType = 0
        }
        share.shareType = scene.mediaType
        val content = scene.content
        // "text" and "image" build the same BaseInfo. "web" uses the description and thumb fields
        // instead. An unknown type leaves both baseInfo and wxApp unset. The title is passed
        // twice.
        when (scene.mediaType) {
            "text" -> share.baseInfo = BaseInfo(content.title, content.text, content.title,
                    content.imageUrl, content.imageData, content.webUrl)
            "image" -> share.baseInfo = BaseInfo(content.title, content.text, content.title,
                    content.imageUrl, content.imageData, content.webUrl)
            "web" -> share.baseInfo = BaseInfo(content.title, content.description, content.title,
                    content.thumbUrl, content.thumbData, content.webUrl)
            "miniProgram" -> share.wxApp = WxApp(content.userName, content.path, content.hdImageData,
                    content.hdImageUrl, content.withShareTicket, content.miniprogramType,
                    content.title, content.text, content.webpageUrl)
        }
        // Maps results to callback values: cancel sends 0, success sends sceneType, and fail sends
        // the library code. So a successful session share also sends 0.
        ShareManager.getInstance().shareByType(context, sceneType, share, object : ShareManager.ShareListener {
            override fun onCancel(errCode: Int) {
                sendCallback(0)
            }

            override fun onSuccess() {
                sendCallback(sceneType)
            }

            override fun onFail(code: Int) {
                sendCallback(code)
            }

            // Does not answer the page. It only dismisses and reports, tagged with target.
            override fun onSent() {
                dismiss?.invoke()
                PingbackReporter.instance.report(AppShareTrace("wechat", target))
            }
        },false)
    }

    /**
     * The page gets complete as its value, along with an empty string and an empty JSON object.
     */
    private fun sendCallback(complete: Int) {
        val params = JSONObject()
        webView.returnCallback(callbackId, complete, "", params)
    }
}
