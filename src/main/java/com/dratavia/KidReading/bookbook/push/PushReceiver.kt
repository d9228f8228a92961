/*
 * Re-sends every push-library callback as a broadcast on actionName, with the ReceiverInfo under
 * dataKey and delivery limited to this app's package, where listeners such as PushActivity pick it
 * up. A notification click does more first: it looks for a "link" entry in the extra JSON, opens
 * MainWebViewActivity with that link as "push_url", and only then broadcasts.
 */
package com.dratavia.KidReading.bookbook.push

import android.content.Context
import android.content.Intent
import com.seltezo.pushlibrary.handle.BasePushReceiver
import com.seltezo.pushlibrary.model.ReceiverInfo
import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * 推送回调
 */
class PushReceiver : BasePushReceiver() {
    companion object {
        /**
         * Broadcast action that listeners must filter on to get the forwarded callbacks.
         */
        val actionName: String = "com.dratavia.KidReading.ACTION_PUSH"
        /**
         * Extra key holding the ReceiverInfo; PushActivity reads it back with
         * getSerializableExtra.
         */
        val dataKey = "push_data"
        val logKey = "push_log"
        private const val linkKey = "link"

    }

    override fun onInitResult(context: Context, info: ReceiverInfo) {
        broadcastInfo(context, info)
    }

    override fun onLoginOut(context: Context, info: ReceiverInfo) {
        broadcastInfo(context, info)
    }

    override fun onReceiveLocalTokenAndPlat(context: Context, info: ReceiverInfo) {
        broadcastInfo(context, info)
    }

    override fun onReceiveMessage(context: Context, info: ReceiverInfo) {
        broadcastInfo(context, info)
    }

    override fun onReceiveNotification(context: Context, info: ReceiverInfo) {
        broadcastInfo(context, info)
    }

    /**
     * Runs in three steps: parse the link, start the page, then broadcast like the other
     * callbacks.
     */
    override fun onReceiveNotificationClick(context: Context, info: ReceiverInfo) {
        //解析拓展字段
        //跳转特定页面
        val extra = info.getExtra()
        // Stays empty when no link is found, so MainWebViewActivity always gets a "push_url"
        // extra, possibly "".
        var url = ""
        // JSONTokener looks at the top-level value first, so the extra can be either a single JSON
        // object or an array of objects; a missing or unreadable extra opens the page without a link.
        val any = runCatching { JSONTokener(extra).nextValue() }.getOrNull()

        if (any is JSONObject) {
            // Parses the extra string again instead of reusing the value already parsed into any.
            val obj1 = JSONObject(extra)
            if (obj1.has(linkKey)) {
                url = obj1.getString(linkKey)
            }
        } else if (any is JSONArray) {
            // Elements that are not objects are skipped. If several elements carry a link, the
            // last one wins.
            val dataArray = JSONArray(extra)
            for (i in 0 until dataArray.length()) {
                val obj2 = dataArray.optJSONObject(i) ?: continue
                if (obj2.has(linkKey)) {
                    url = obj2.getString(linkKey)
                }
            }
        }
        val vu = Intent(context, MainWebViewActivity::class.java);
        vu.putExtra("push_url", url);
        // The context here is not an Activity, so the start needs a new task.
        vu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(vu);
        broadcastInfo(context, info)
    }

    override fun onSetAlias(context: Context, info: ReceiverInfo) {
        broadcastInfo(context, info)
    }

    override fun onTokenSet(context: Context, info: ReceiverInfo) {
        broadcastInfo(context, info)
    }

    /**
     * Shared by every callback. setPackage keeps the broadcast inside this app's own package.
     */
    private fun broadcastInfo(context: Context, info: ReceiverInfo) {
        val intent = Intent(actionName)
        intent.putExtra(dataKey, info)
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

}
