package com.seltezo.pushlibrary

/**
 * The push token and platform (PushTargetEnum ordinal) the app last heard of.
 */
object PushMemoryField {
    /**
     * Both stay null until something sets them.
     */
    var pushDeviceId: String? = null
    var pushPlat: String? = null
}
