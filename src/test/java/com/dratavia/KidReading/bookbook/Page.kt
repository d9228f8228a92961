package com.dratavia.KidReading.bookbook

import android.webkit.ValueCallback
import android.webkit.WebView
import com.dratavia.kidreading.basic.dsbridge.DWebView
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/**
 * The page's side of every WebView: keeps each script the app runs in it, in order.
 */
@Implements(WebView::class)
class PageShadow : ShadowWebView() {
    val scripts = mutableListOf<String>()

    @Implementation
    override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
        scripts.add(script)
        super.evaluateJavascript(script, resultCallback)
    }
}

/**
 * The page calls a JS API method through the interface DWebView registers.
 */
fun DWebView.pageCall(method: String, callbackId: Int, data: Any? = null): String? {
    val bridge = shadowOf(this).getJavascriptInterface(DWebView.BRIDGE_NAME)
    val call = bridge.javaClass.getMethod("call", String::class.java, String::class.java).apply { isAccessible = true }
    val args = JSONObject().put("callbackId", callbackId).put("data", data ?: JSONObject())
    return call.invoke(bridge, method, args.toString()) as String?
}

private fun DWebView.received(prefix: String): List<JSONObject> {
    shadowOf(context.mainLooper).idle()
    return Shadow.extract<PageShadow>(this).scripts.filter { it.startsWith(prefix) }
        .map { JSONObject(it.removePrefix(prefix).removeSuffix(")")) }
}

/**
 * The answers the page received to its calls.
 */
fun DWebView.answers() = received("window._dsbridgeCallback(")

/**
 * The data of each call of the page handler with this name.
 */
fun DWebView.events(handler: String) = received("window._dsbridgeHandle(")
    .filter { it.getString("handler") == handler }.map { it.optJSONObject("data") ?: JSONObject() }
