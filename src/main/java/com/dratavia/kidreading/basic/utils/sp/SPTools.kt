/*
 * Groups app-wide settings as properties delegated to pref, each stored in the MMKV store named
 * App under its own property name. Calling clear wipes that whole store, after which each property
 * reads back its default.
 */
package com.dratavia.kidreading.basic.utils.sp

import com.tencent.mmkv.MMKV
import kotlin.jvm.JvmStatic

object SPTools {

    object App {

        var firstInstall: Boolean? by pref(true)

        var privacyShowed: Boolean? by pref(false)

        var ignoreUpdateTime: Long? by pref(0L)

        var deviceUUID: String? by pref()

        var inAppPurchaseData: String? by pref()

        var inAppPurchaseDataSignature: String? by pref()

        var orderNumber: String? by pref()

        var deviceToken: String? by pref()

        var showAvailSize200: Boolean? by pref(false)

        @JvmStatic
        fun clear() {
            MMKV.mmkvWithID(App::class.simpleName).clearAll()
        }
    }

}
