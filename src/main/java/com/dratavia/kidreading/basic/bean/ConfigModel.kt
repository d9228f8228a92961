package com.dratavia.kidreading.basic.bean

/**
 * The app's remote configuration. Gson fills it through the no-arg constructor, so a field the
 * server leaves out keeps its default.
 */
class ConfigModel {
    // URI prefixes the WebView hands to other apps
    var os_uri_white_list: List<String> = emptyList()
    // pattern a WebView download URL must match
    var download_pattern: String? = null
    // ms the screen stays on with no touch under the "lock" idle policy
    var os_wake_time: Int = 600000
    /**
     * Null when the server sends no manifest.
     */
    var manifest: ManifestModel? = null
    // ms in the background after which a new session id is made
    var sid_expire_time: Int? = null
    /**
     * Null when the server sends no version info, so check before comparing versions.
     */
    var android_version: AndroidVersionModel? = null
}
