package com.dratavia.tonic

/**
 * Receives the page URL the engine decides to show.
 */
interface TonicClient {
    /**
     * TonicBinder forwards the URL to its bound WebView, or drops it when none is bound.
     */
    fun loadUrl(url: String)
}
