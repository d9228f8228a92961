/*
 * Holds one payment order response parsed by Gson, mapping each snake_case JSON key onto a
 * camelCase property; every value, amounts and times included, stays a String.
 */
package com.dratavia.kidreading.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * Fields are var, so a caller can change them after parsing, and data class equality compares all
 * twelve values.
 */
data class VivoResp(
    @SerializedName("version")
    var version: String,
    @SerializedName("sign_method")
    var signMethod: String,
    @SerializedName("signature")
    var signature: String,
    @SerializedName("cp_id")
    var cpId: String,
    @SerializedName("app_id")
    var appId: String,
    @SerializedName("cp_order_number")
    var cpOrderNumber: String,
    @SerializedName("notify_url")
    var notifyUrl: String,
    @SerializedName("order_time")
    var orderTime: String,
    @SerializedName("order_amount")
    var orderAmount: String,
    @SerializedName("order_title")
    var orderTitle: String,
    @SerializedName("order_desc")
    var orderDesc: String,
    @SerializedName("ext_info")
    var extInfo: String
)
