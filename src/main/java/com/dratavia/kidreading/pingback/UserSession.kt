package com.dratavia.kidreading.pingback

import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.basic.ext.toJsonObject
import com.dratavia.kidreading.basic.utils.PreferenceUtils
import com.dratavia.kidreading.basic.utils.deviceUUID
import org.json.JSONObject

/**
 * Who the traces and requests belong to: the device's uuid, the current pingback session id, and
 * the signed-in user from the page's "user" storage entry (kept across starts).
 */
object UserSession {

    @JvmField
    val instance = this

    private var userId = 0
    private var vip = 0
    private var regDays = 0
    private var userType = 0
    private var webVersion: String? = null

    init {
        // The stored "user" entry is read once, on first access. Later changes reach these fields
        // only through the setters, which do not write back to preferences.
        setUserInfo(PreferenceUtils.get(BaseApplication.getContext(), "user", "").toString().toJsonObject())
    }

    @JvmStatic
    fun getUuid(): String = deviceUUID

    /**
     * Empty while PingbackTracker.init has not set a manager.
     */
    @JvmStatic
    fun getSid(): String = PingbackReporter.instance.manager?.getSessionId() ?: ""

    @JvmStatic
    fun getUserId(): Int = userId

    @JvmStatic
    fun setUserId(id: Int) {
        userId = id
    }

    @JvmStatic
    fun getVip(): Int = vip

    @JvmStatic
    fun getRegDays(): Int = regDays

    @JvmStatic
    fun getUserType(): Int = userType

    @JvmStatic
    fun getWebVersion(): String? = webVersion

    @JvmStatic
    fun setWebVersion(version: String?) {
        webVersion = version
    }

    /**
     * The page's user object ({id, vip, reg_days, user_type}); null signs the user out.
     */
    @JvmStatic
    fun setUserInfo(user: JSONObject?) {
        // optInt reads a missing key as 0, so a partial object resets every field it lacks.
        userId = user?.optInt("id") ?: 0
        vip = user?.optInt("vip") ?: 0
        regDays = user?.optInt("reg_days") ?: 0
        userType = user?.optInt("user_type") ?: 0
    }
}
