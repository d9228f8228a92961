package com.dratavia.tonic

import com.dratavia.kidreading.basic.dsbridge.DWebView

/**
 * Connects the engine to a WebView: the page URL the engine picks is loaded into the bound view.
 */
class TonicBinder : TonicClient {

    private var webView: DWebView? = null

    fun bind(webView: DWebView) {
        this.webView = webView
    }

    /**
     * Drops the reference so the binder does not hold on to the WebView.
     */
    fun release() {
        webView = null
    }

    /**
     * Before bind, or after release, the URL is dropped without notice.
     */
    override fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }
}
